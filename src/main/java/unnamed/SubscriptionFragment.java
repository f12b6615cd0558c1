/*
 * Shows a text field and a button for importing nodes, and turns subscription content into node
 * entries. A click packs the typed text into an intent and hands it to background work; the static
 * parsers then resolve a URL, Clash YAML or Base64 text into share links and each link into an
 * OutboundEntry. saveNodes writes the imported list and the head of the selected chain back to
 * stored state.
 */
package unnamed;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.velrivia.ipc.MundoTunnel;
import com.velrivia.mconnect.R;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The import screen: a subscription URL or pasted share links become nodes. */
public final class SubscriptionFragment extends Fragment implements View.OnClickListener {
    public EditText field;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.form, container, false);
        field = root.findViewById(R.id.field);
        field.setHint(R.string.import_hint);
        Button button = root.findViewById(R.id.action);
        button.setText(R.string.import_nodes);
        button.setOnClickListener(this);
        return root;
    }

    @Override
    public void onClick(View view) {
        // The text is read when the button is clicked, and the activity is taken at that time too.
        Intent typed = new Intent().putExtra(Intent.EXTRA_TEXT, field.getText().toString());
        // The import itself runs through BackgroundExecutor.runInBackground, not inside this click
        // handler.
        BackgroundExecutor.runInBackground(new DispatchRunnable(7, typed, getActivity()));
    }

    /** A subscription URL (fetched), Clash YAML, share links or Base64 of them; broken links are left out. */
    public static List<OutboundEntry> parseNodes(String text, boolean fetch) {
        List<OutboundEntry> nodes = new ArrayList<>();
        try {
            // matches needs the whole text to be one http or https URL with no whitespace;
            // anything more falls through to link parsing.
            if (fetch && text.matches("https?://\\S+")) {
                byte[] body = MundoTunnel.fetchUrl(text, "GET", null, null);
                // The recursion passes fetch as false, so a body that is itself a URL is not
                // fetched again; a null body yields an empty list.
                return body == null ? nodes : parseNodes(new String(body, StandardCharsets.UTF_8).trim(), false);
            }
            // "proxies:" anywhere in the text marks Clash YAML.
            boolean clash = text.contains("proxies:");
            // Text with neither marker is taken as Base64 of links; a failed decode ends in the
            // catch, and the list stays empty.
            if (!clash && !text.contains("://")) {
                text = new String(Base64.decode(Base64Text.normalize(text), Base64.DEFAULT), StandardCharsets.UTF_8);
            }
            // Splitting on runs of whitespace gives an empty first token when the text starts with
            // whitespace; it has no scheme, and parseLink returns null for it.
            List<String> links = clash ? NodeLinkConverter.convertClashToLinks(text) : Arrays.asList(text.split("\\s+"));
            for (String link : links) {
                OutboundEntry node = parseLink(link, false);
                if (node != null) nodes.add(node);
            }
        } catch (Exception e) {
            // Not a list of links: nothing is imported.
        }
        return nodes;
    }

    /** The node of a share link, with its ping measured when asked; null for a link that can't be read. */
    public static OutboundEntry parseLink(String link, boolean ping) {
        Uri uri = Uri.parse(link);
        ShareLinkParser parser;
        // String.valueOf turns a null scheme into "null", so switching on null cannot throw and
        // the case falls to default.
        switch (String.valueOf(uri.getScheme())) {
            case "hysteria2": case "hy2": parser = ShareLinkParser.hysteria; break;
            case "ss": parser = ShareLinkParser.shadowsocks; break;
            case "socks": case "socks5": parser = ShareLinkParser.socks; break;
            case "trojan": case "anytls": parser = ShareLinkParser.trojan; break;
            case "tuic": parser = ShareLinkParser.tuic; break;
            case "vless": case "jatp": parser = ShareLinkParser.jatp; break;
            case "vmess": parser = ShareLinkParser.vmess; break;
            default: return null;
        }
        try {
            // Any exception from a parser marks the link as unreadable instead of failing the
            // whole import.
            return ping ? parser.parseLinkWithPing(uri, "import") : parser.parseLink(uri, "import");
        } catch (Exception e) {
            return null;
        }
    }

    /** Saves the imported nodes and the selected one as their links. */
    public static void saveNodes() {
        StringBuilder links = new StringBuilder();
        // One link per line, each followed by a newline, in list order.
        for (OutboundEntry node : AppConfig.importedNodes) links.append(node.uri).append('\n');
        List<OutboundEntry> chain = AppConfig.selectedChain;
        // Only the head of the chain is stored as the selected node; an empty chain stores "".
        AppState.load().edit()
                .putString("nodes", links.toString())
                .putString("selected", chain.isEmpty() ? "" : chain.get(0).uri.toString())
                .apply();
    }
}
