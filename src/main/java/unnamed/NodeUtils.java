/*
 * Static helpers for building tunnel node entries; subclasses supply the two link parsers. Values
 * are fetched by key through a UnaryFunction: one helper decodes a Base64 JSON config, another
 * copies credential fields into a map. parseAsn1Time walks a Base64 DER certificate to its
 * validity end and returns Unix seconds. The URI helpers name a node and map its host through
 * AppConfig.dnsFunction.
 */
package unnamed;

import android.net.Uri;
import android.util.ArrayMap;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.json.JSONObject;

// 抽象类，提供与隧道配置相关的常用工具方法
public abstract class NodeUtils {

    // 由子类实现，根据 URI 创建出站条目
    public abstract OutboundEntry parseLink(Uri uri, String groupName);

    // 由子类实现，根据 URI 创建出站条目
    public abstract OutboundEntry parseLinkWithPing(Uri uri, String groupName);

    // 尝试从配置中解析 AnyRay 的 JSON 配置数据
    public static JSONObject parseAnyrayConfig(UnaryFunction lookup) {
        // A missing value and an empty string both leave encodedConfig null, so the method returns
        // null without decoding.
        String encodedConfig;                          // Base64 编码的 AnyRay 配置字符串
        JSONObject result = null;                      // JSON 对象，默认为 null
        String value = (String) lookup.invoke("anyray");  // 从配置中获取 AnyRay 配置
        if (value != null) {
            if (value.length() <= 0) {                 // 如果字符串为空，视为无效
                value = null;
            }
            encodedConfig = value;                     // 保存字符串
        } else {
            encodedConfig = null;                      // 没有配置
        }

        if (encodedConfig != null) {
            // Failures in normalizing, decoding or JSON parsing are swallowed and leave result
            // null, so callers only need a null check.
            try {
                // 替换空格为加号，然后进行 Base64 解码
                byte[] decoded = Base64.decode(Base64Text.normalize(encodedConfig.replace(' ', '+')), Base64.DEFAULT);
                result = new JSONObject(new String(decoded, StandardCharsets.UTF_8));  // 解析为 JSON 对象
            } catch (Exception e) {
                // 解码或解析失败时忽略异常
            }
        }

        return result;  // 返回解析结果，可能为 null
    }

    // 构建包含用户凭证信息的 Map 对象
    public static ArrayMap buildCredentialsMap(UnaryFunction lookup) {
        // A key whose lookup returns null is left out rather than stored with a null value; if
        // none are found the map is empty.
        String fingerprint;
        ArrayMap arrayMap = new ArrayMap();  // 创建 ArrayMap 对象
        // 提取用户名并放入 Map
        String username = (String) lookup.invoke("username");
        if (username != null) {
            arrayMap.put("username", username);
        }

        // 提取主机名并放入 Map
        String host = (String) lookup.invoke("host");
        if (host != null) {
            arrayMap.put("host", host);
        }

        // 提取证书指纹并放入 Map
        fingerprint = (String) lookup.invoke("certificateFingerprint");
        if (fingerprint != null) {
            arrayMap.put("certificateFingerprint", fingerprint);
        }

        return arrayMap;  // 返回包含凭证信息的 Map
    }

    // 解析 ASN.1 格式的时间字符串，并转换为 UNIX 时间戳
    public static Long parseAsn1Time(String asn1Base64) {
        // Null or blank input yields null, and an unsupported time tag yields 0. Nothing else is
        // caught, so bad Base64 or a short DER buffer makes the call throw.
        if (asn1Base64 != null && !StringHelper.isBlank(asn1Base64)) {  // 如果字符串非空
            // 去除多余空格后解码为字节数组
            byte[] derData = Base64.decode(StringHelper.trim(asn1Base64).toString().replace(' ', '+'), Base64.DEFAULT);

            int pos = 0;
            int tag1 = derData[pos] & 0xFF;  // 获取 tag 值
            int len1 = derData[pos + 1] & 0xFF;  // 获取长度字节
            pos += 2;
            int contentLength1;

            // 判断是长格式还是短格式的长度字段
            if ((len1 & 0x80) != 0) {
                // DER long form: the low 7 bits count the big-endian length bytes that follow. For
                // example, 0x82 0x03 0x1A gives length 0x031A = 794; in short form the byte itself
                // is the length.
                int numLenBytes = len1 & 0x7F;
                contentLength1 = 0;
                for (int i = 0; i < numLenBytes; i++) {
                    contentLength1 = (contentLength1 << 8) | (derData[pos] & 0xFF);
                    pos++;
                }
            } else {
                contentLength1 = len1;
            }
            TlvHeader seq1 = new TlvHeader(tag1, pos, pos + contentLength1);  // 创建 TLV 对象

            // 再次解析内部结构
            pos = seq1.start; // 重新设置起始位置
            // The outer sequence's content begins with an inner sequence, so the same header parse
            // runs again at its start.
            int tag2 = derData[pos] & 0xFF;
            int len2 = derData[pos + 1] & 0xFF;
            pos += 2;

            int contentLength2;
            if ((len2 & 0x80) != 0) {
                int numLenBytes2 = len2 & 0x7F;
                contentLength2 = 0;
                for (int i = 0; i < numLenBytes2; i++) {
                    contentLength2 = (contentLength2 << 8) | (derData[pos] & 0xFF);
                    pos++;
                }
            } else {
                contentLength2 = len2;
            }
            TlvHeader seq2 = new TlvHeader(tag2, pos, pos + contentLength2);

            DerReader parser = new DerReader(seq2.start, derData);

            // 跳过版本号
            if ((derData[seq2.start] & 0xFF) == 160) { // context-specific tag 0xA0，可选版本字段
                parser.readNext();  // 跳过版本
            }

            // The skips follow the X.509 TBSCertificate order after the optional [0] version:
            // serial number, signature algorithm, then issuer, leaving validity as the next
            // element.
            parser.readNext(); // 跳过 serial number
            parser.readNext(); // 跳过签名算法
            parser.readNext(); // 跳过 issuer

            TlvHeader validity = parser.readNext(); // 获取节点 A
            DerReader validityReader = new DerReader(validity.start, derData);
            // The first of the two times in validity is skipped, so the value returned is the
            // later bound, notAfter.
            validityReader.readNext(); // 跳过节点 B
            TlvHeader timeNode = validityReader.readNext();  // 获取节点 C，包含时间信息
            String timeText = new String(derData, timeNode.start, timeNode.end - timeNode.start, StandardCharsets.US_ASCII);

            // 标签类型用于区分 UTCTime 和 GeneralizedTime
            final int timeType = timeNode.tag;
            String strippedTime = StringHelper.removeSuffix(timeText, "Z");  // 移除末尾的 Z

            int year;
            int offset;
            switch (timeType) {
                case 23: // UTCTime 类型（YY）
                    // Two-digit years pivot at 50: "99" gives 1999 and "24" gives 2024.
                    year = Integer.parseInt(strippedTime.substring(0, 2));
                    // 转换为完整年份
                    year = year >= 50 ? year + 1900 : year + 2000;
                    offset = 2;
                    break;
                case 24: // GeneralizedTime 类型（YYYY）
                    year = Integer.parseInt(strippedTime.substring(0, 4));
                    offset = 4;
                    break;
                default:
                    return 0L;  // 不支持的时间类型，返回 0
            }

            // 提取月、日、时、分、秒
            int month = Integer.parseInt(strippedTime.substring(offset, offset + 2));
            int day = Integer.parseInt(strippedTime.substring(offset + 2, offset + 4));
            int hour = Integer.parseInt(strippedTime.substring(offset + 4, offset + 6));
            int min = Integer.parseInt(strippedTime.substring(offset + 6, offset + 8));
            int sec = Integer.parseInt(strippedTime.substring(offset + 8, offset + 10));

            // 手动计算 UNIX 时间戳（以 1970-01-01 为基准）
            int y = year - (month <= 2 ? 1 : 0);
            int era = (y >= 0 ? y : y - 399) / 400;
            int yoe = y - era * 400;
            int doy = (153 * (month + (month > 2 ? -3 : 9)) + 2) / 5 + day - 1;
            int doe = yoe * 365 + yoe / 4 - yoe / 100 + doy;
            long days = era * 146097L + doe - 719468L; // 天数转为 Unix 时间戳偏移

            return days * 86400 + hour * 3600 + min * 60 + sec; // 返回 UNIX 时间戳（单位：秒）
        } else {
            return null;  // 如果输入为空或空字符串，返回 null
        }
    }

    // 如果 URI 中存在 Fragment，则使用其作为名称，否则生成默认名称
    public static String getFragmentName(Uri uri) {
        // Each '+' in the fragment becomes a space; a URI without a fragment gets a fresh random
        // name, so repeated calls differ.
        String fragment = uri.getFragment();
        if (fragment != null) {
            return fragment.replace('+', ' ');
        } else {
            return defaultNodeName();
        }
    }

    // 查找 URI 主机名对应的映射值
    public static String lookupHostAlias(Uri uri) {
        // A URI with no host returns null without calling AppConfig.dnsFunction.
        String host = uri.getHost();
        return host != null ? (String) AppConfig.dnsFunction.invoke(host) : null;
    }

    // 生成一个默认的隧道名称，包含随机 UUID
    public static String defaultNodeName() {
        // A new random UUID is generated on each call.
        return "Default Node " + UUID.randomUUID();
    }
}
