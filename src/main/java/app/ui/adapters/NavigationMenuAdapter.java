/*
 * Binds a list of navigation menu items to rows showing an icon and a name. Recycled rows are
 * reused through a holder stored in each row's tag.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fast.vpn.view.NavigationMenuItem;
import com.free.superfast.vpn.proxy.R;

import java.util.ArrayList;

/**
 * Menu adapter over NavigationMenuItem items. setItems must be called before use, because getCount reads
 * items directly.
 */
public class NavigationMenuAdapter extends BaseAdapter {
    private Context context = null;
    /**
     * The caller's list is kept by reference, not copied, so the caller's later changes show up on
     * the next redraw.
     */
    private ArrayList<NavigationMenuItem> items = null;

    public NavigationMenuAdapter(Context context) {
        this.context = context;
    }

    public void setItems(ArrayList<NavigationMenuItem> items) {
        this.items = items;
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
        // Positions serve as ids. hasStableIds is not overridden, so the base adapter reports the
        // ids as unstable.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        NavigationMenuItem item = items.get(position);
        MenuItemHolder holder;

        if (convertView == null) {
            // Inflated with the parent so the layout params resolve, but attachToRoot is false;
            // the list attaches the row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.snap_navigation_menu_item, parent, false);
            holder = new MenuItemHolder();

            holder.iconView = convertView.findViewById(R.id.snap_navigation_menu_item_icon);

            holder.textView = convertView.findViewById(R.id.snap_navigation_menu_item_text);


            convertView.setTag(holder);
        } else {
            holder = (MenuItemHolder) convertView.getTag();
        }




        // Icon and text are set for every item, so a recycled row never keeps another item's.
        if (holder != null) {
            // The item's id is used directly as the drawable resource for the icon.
            int iconId = item.getId();
            if (holder.iconView != null) {
                holder.iconView.setImageResource(iconId);
            }
            if (holder.textView != null) {
                holder.textView.setText(item.getName());
            }
        }

        return convertView;
    }

    /**
     * Static, so a holder keeps no reference to the adapter.
     */
    static class MenuItemHolder {
        ImageView iconView;
        TextView textView;
    }
}
