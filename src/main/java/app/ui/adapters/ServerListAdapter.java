/*
 * Shows server rows with a flag icon and a name, and marks the row whose display name matches the
 * selected server name. The selected name is read from VpnController when the adapter is built and
 * on each refreshSelectedName call, not on every bind. setServers must be called before the list
 * asks for a count.
 */
package app.ui.adapters;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fast.vpn.base.BaseApplication;
import com.fast.vpn.bean.ServerBean;
import com.fast.vpn.utils.DrawableUtils;
import com.fast.vpn.utils.VpnController;
import com.free.superfast.vpn.proxy.R;

import java.util.List;

public class ServerListAdapter extends BaseAdapter {
	private List<ServerBean> servers;
	private String selectedServerName;


	public ServerListAdapter(){
	    refreshSelectedName();
	}


	public void refreshSelectedName() {
		//从互联状态更新选中状态
		if(VpnController.getInstance().getServer()==null){
			selectedServerName= BaseApplication.getInstance().getString(R.string.server_name_default);
		}else {
			// When no server is set, the default server string is used instead, so the row showing
			// that name is the one marked.
			selectedServerName= VpnController.getInstance().getServer().name;
		}
	}

	@Override
	public int getCount() {
		return servers.size();
	}

	@Override
	public Object getItem(int position) {
		return servers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ServerViewHolder 
	{
		private TextView nameView;
		private ImageView iconView;
		private ImageView selectionView;
		private RelativeLayout itemView;
	}

	@Override
	@SuppressLint("ResourceAsColor")
	public View getView(int position, View convertView, ViewGroup parent) {
		ServerViewHolder sh;
		View view = convertView;
		if (view == null) {
			sh = new ServerViewHolder();
			view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_server_list, null);
			sh.nameView = view.findViewById(R.id.server_name);
			sh.iconView = view.findViewById(R.id.server_icon);
			sh.selectionView = view.findViewById(R.id.selection);
            sh.itemView = view.findViewById(R.id.server_item);
			view.setTag(sh);
		} else {
			view = convertView;
			sh = (ServerViewHolder) view.getTag();
		}
		ServerBean bean = servers.get(position);

		// Compares the controller's server name with each bean's display name; only a row whose
		// display name is an exact match gets the mark.
		boolean selected = selectedServerName
				.equals(bean.getDisplayName());
		if (selected) {
            sh.selectionView.setVisibility(View.VISIBLE);
        } else {
			sh.selectionView.setVisibility(View.GONE);
		}

		Drawable flag = DrawableUtils.getFlagDrawable(parent.getContext(),
				bean.getCountryCode());
		// The default entry gets the fastest-server icon even when a flag exists for its country
		// code. A missing flag also falls back to that icon.
		if (flag == null || bean.getDisplayName().equals(BaseApplication.getInstance().getString(R.string.server_name_default))) {
			sh.iconView.setImageResource(R.drawable.fastest_server_list);
		} else {
			sh.iconView.setImageDrawable(flag);
		}

		// An empty or null country code shows the default server name in place of the bean's
		// display name.
		if (TextUtils.isEmpty(bean.getCountryCode())) {
			sh.nameView
					.setText(parent.getContext().getString(R.string.server_name_default));
		} else {
			sh.nameView.setText(bean.getDisplayName());
		}

		return view;
	}

	public void setServers(List<ServerBean> servers) {
		this.servers = servers;
	}
}
