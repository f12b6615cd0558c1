/*
 * Adapter for a list of OutboundEntry nodes, with one TextView row per node. getView writes each
 * node's name and ping into its row and stores the node in the row's tag. The adapter is also the
 * click listener, so onClick reads the tag back, copies the node into the selected chain, saves
 * the nodes and shows the status screen.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velrivia.Entry;
import com.velrivia.mconnect.R;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** The node grid: name and ping of each node; a tap selects the node and goes home. */
public final class NodeListAdapter extends BaseAdapter implements View.OnClickListener {
    public final List<OutboundEntry> items;
    public final Activity activity;
    public final int mode;

    public NodeListAdapter(List<OutboundEntry> items, Object unused, Activity activity, int mode) {
        this.items = items;
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; a new one is inflated without being attached, because
        // the list adds it to the parent itself.
        TextView view = convertView != null ? (TextView) convertView : (TextView) activity.getLayoutInflater().inflate(R.layout.node_item, parent, false);
        OutboundEntry node = items.get(position);
        Integer ping = node.ping;
        // A null ping shows the name alone, a negative ping shows "timeout", and a ping of 120
        // shows the name, a line break and "120 ms".
        view.setText(node.name + (ping == null ? "" : ping < 0 ? "\ntimeout" : "\n" + ping + " ms"));
        // The tag lets onClick find the node without keeping track of the position.
        view.setTag(node);
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        select((OutboundEntry) view.getTag());
        SubscriptionFragment.saveNodes();
        ((Entry) activity).showFragment(new StatusFragment());
    }

    /** The node becomes the chain; a copy, as the tunnel edits the chain's JSON in place. */
    public static void select(OutboundEntry node) {
        try {
            // Writing the config to a string and parsing it back gives a separate JSONObject, so
            // edits to the chain leave the listed node unchanged; every other field is passed on
            // as it is.
            AppConfig.selectedChain = Collections.singletonList(new OutboundEntry(node.name, new JSONObject(node.config.toString()), node.tag, node.uri, node.ping, node.expire));
        } catch (JSONException e) {
            // The parse error is rethrown unchecked, so select needs no throws clause.
            throw new IllegalStateException(e);
        }
    }
}
