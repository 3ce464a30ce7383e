/*
 * Feeds an expandable FAQ list in which each question title is a group with exactly one child, its
 * answer. Title and answer come from the parallel titles and summaries arrays at the same index.
 * loadTexts must run before the list asks for counts or views, because both arrays stay null until
 * then. Group rows switch their icon background with the expanded state. Both row kinds reuse
 * recycled views through a holder kept in the view tag.
 */
package app.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fast.vpn.base.BaseApplication;
import com.free.superfast.vpn.proxy.R;

public class FaqAdapter extends BaseExpandableListAdapter {


    private String[] titles;
    private String[] summaries;


    /**
     * Builds five titles and five summaries from string resources. Titles 2 to 5 and summary 5 are
     * format strings filled with the app name. Calling it again rebuilds both arrays from the
     * application's current resources.
     */
    public void loadTexts() {

        //loadRes
        titles = new String[]{BaseApplication.getInstance().getString(R.string.faq_title_1),
                String.format(BaseApplication.getInstance().getString(R.string.faq_title_2), BaseApplication.getInstance().getResources().getString(R.string.app_name)),
                String.format(BaseApplication.getInstance().getString(R.string.faq_title_3), BaseApplication.getInstance().getResources().getString(R.string.app_name)),
                String.format(BaseApplication.getInstance().getString(R.string.faq_title_4), BaseApplication.getInstance().getResources().getString(R.string.app_name)),
                String.format(BaseApplication.getInstance().getString(R.string.faq_title_5), BaseApplication.getInstance().getResources().getString(R.string.app_name))};

        summaries = new String[]{BaseApplication.getInstance().getString(R.string.faq_sumary_1),
                BaseApplication.getInstance().getString(R.string.faq_sumary_2),
                BaseApplication.getInstance().getString(R.string.faq_sumary_3),
                BaseApplication.getInstance().getString(R.string.faq_sumary_4),
                String.format(BaseApplication.getInstance().getString(R.string.faq_sumary_5), BaseApplication.getInstance().getResources().getString(R.string.app_name)),

        };


    }


    class TitleHolder {
        public ImageView iconView;
        public TextView titleView;

    }


    class SummaryHolder {

        public TextView summaryView;

    }


    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // childPosition is ignored because each group has exactly one child.
        return summaries[groupPosition];
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Always 0 in practice, since getChildrenCount returns 1; child ids are unique only within
        // their group.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        SummaryHolder sh;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.faq_item_summary, null);
            sh = new SummaryHolder();
            sh.summaryView = convertView.findViewById(R.id.item_summary);
            convertView.setTag(sh);
        } else {
            sh = (SummaryHolder) convertView.getTag();
        }

        // Set on every bind so that a recycled row never shows another group's answer.
        sh.summaryView.setText(summaries[groupPosition]);
        return convertView;

    }


    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return titles[groupPosition];
    }

    @Override
    public int getGroupCount() {
        // The group count comes from titles, so summaries needs at least as many entries;
        // otherwise getChild and getChildView would index past its end.
        return titles.length;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TitleHolder th;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.faq_item_title, null);
            th = new TitleHolder();
            th.titleView = convertView.findViewById(R.id.item_title);
            th.iconView = convertView.findViewById(R.id.ic_title);
            convertView.setTag(th);
        } else {
            th = (TitleHolder) convertView.getTag();
        }


        th.titleView.setText(titles[groupPosition]);
        // Chosen on every bind, not only when the row is inflated, because a recycled row may have
        // belonged to a group in the other state.
        if (isExpanded) {
            th.iconView.setBackgroundResource(R.drawable.ic_faq_item_title_selected);
        } else {
            th.iconView.setBackgroundResource(R.drawable.ic_faq_item_title_default);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions. They stay stable because loadTexts always builds the arrays in the
        // same order.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
