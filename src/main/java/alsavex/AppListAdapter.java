/*
 * Feeds a list of AppInfoItem rows to a list view and filters them by label. allApps keeps the
 * full list and filteredApps the visible one. getCount, getItem and getView all read filteredApps,
 * and the Filter swaps it in publishResults before notifying the view.
 */
package alsavex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class  AppListAdapter extends BaseAdapter implements Filterable {

    /**
     * Caches a row's four child views in its tag so recycled rows skip findViewById. The static
     * setters store a view in the given holder and return that same view.
     */
    public static class ViewHolder {
        public TextView nameView;
        public TextView versionView;
        public TextView sizeView;
        public ImageView iconView;

        public static TextView getNameView(ViewHolder holder) {
            return holder.nameView;
        }

        public static TextView setNameView(ViewHolder holder,TextView nameView) {
            holder.nameView = nameView;
            return nameView;
        }

        public static TextView getVersionView(ViewHolder holder) {
            return holder.versionView;
        }

        public static TextView setVersionView(ViewHolder holder,TextView versionView) {
            holder.versionView = versionView;
            return versionView;
        }

        public static ImageView getIconView(ViewHolder holder) {
            return holder.iconView;
        }

        public static ImageView setIconView(ViewHolder holder,ImageView iconView) {
            holder.iconView = iconView;
            return iconView;
        }

        public static TextView getSizeView(ViewHolder holder) {
            return holder.sizeView;
        }

        public static TextView setSizeView(ViewHolder holder,TextView sizeView) {
            holder.sizeView = sizeView;
            return sizeView;
        }

    }

    /**
     * The constructor sets this and filteredApps to the same list reference. Items the caller adds
     * to that list therefore show at once, until a non-empty filter replaces filteredApps with a
     * snapshot copy.
     */
    public List allApps;
    public LayoutInflater inflater;
    public List filteredApps;

    public AppListAdapter(Context context, List apps) {
        this.allApps = apps;
        this.filteredApps = apps;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Counts the filtered list, so positions passed to getItem and getView always index
        // filteredApps.
        return filteredApps.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            public void publishResults(CharSequence keyword, FilterResults results) {
                // Android runs publishResults on the UI thread, so swapping the list and notifying
                // here keeps the view and its count consistent.
                filteredApps = (List) results.values;
                notifyDataSetChanged();
            }

            @Override
            public FilterResults performFiltering(CharSequence keyword) {
                FilterResults results = new FilterResults();
                // An empty keyword hands back allApps itself rather than a copy, so rows added
                // later to it appear without refiltering.
                if (keyword.length() == 0) {
                    results.values = allApps;
                    results.count = allApps.size();

                } else {

                    // Sized to the full list, which is the most that can match.
                    List filteredResults = new ArrayList(allApps.size());
                    // Both sides are lowercased, so matching is a case-insensitive substring test:
                    // "note" matches both "Notes" and "Keynote".
                    String newKeyword = keyword.toString().toLowerCase();
                    // The size is read once. This loop runs on the Filter's worker thread while
                    // the UI thread may add to allApps, so it relies on the list passed in being
                    // synchronized.
                    for (int index = 0, count = allApps.size(); index < count; index++) {
                        AppInfoItem item = (AppInfoItem) allApps.get(index);
                        if (item.getLabel().toLowerCase().contains(newKeyword)) {
                            filteredResults.add(item);
                        }
                    }
                    results.values = filteredResults;
                    results.count = filteredResults.size();
                }
                return results;
            }

        };
    }

    @Override
    public AppInfoItem getItem(int index) {

        // The cast assumes every element is an AppInfoItem, as getView does too.
        return (AppInfoItem)filteredApps.get(index);

    }

    @Override
    public long getItemId(int index) {
        // The id is just the position, so the same app gets a different id after filtering changes
        // the rows.
        return index;
    }

    @Override
    public View getView(int index, View view, ViewGroup parent) {
        View nodes = view;
        ViewHolder holder;
        // A null view means no recycled row, so a new one is inflated and its holder saved as the
        // tag. Otherwise the tag is read back, which works because only this method creates these
        // rows.
        if (nodes == null) {
            nodes = inflater.inflate(R.layout.grid_item, parent, false);
            holder = new ViewHolder();
            holder.setNameView(holder,nodes.findViewById(R.id.text));
            holder.setVersionView(holder,nodes.findViewById(R.id.subText));
            holder.setIconView(holder,nodes.findViewById(R.id.icon));
            holder.setSizeView(holder,nodes.findViewById(R.id.sizeText));
            nodes.setTag(holder);
        } else {
            holder = (ViewHolder) nodes.getTag();
        }


        // Every field is rebound on each call because a recycled row still shows the previous
        // item's data.
        AppInfoItem item = (AppInfoItem) filteredApps.get(index);
        holder.getNameView(holder).setText(item.getLabel());
        holder.getVersionView(holder).setText(item.getVersionName());
        holder.getIconView(holder).setImageDrawable(item.getIcon());
        holder.getSizeView(holder).setText(item.getFormattedSize());

        return nodes;
    }
}
