/*
 * Keeps the apps chosen from allApps and stores them as a JSON array under one key in a private
 * prefs file. The single instance loads that array when it is first created. addApp and removeApp
 * change selectedApps in memory and then rewrite the whole stored array. Entries read back from
 * storage are new InstalledApp objects with only a label and a package name, so they carry no
 * icon.
 */
package app.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProxyAppManager {
    /**
     * Created on the first getInstance call and kept for the process; later calls ignore their
     * context argument.
     */
    private static ProxyAppManager instance = null;
    public List<InstalledApp> allApps = new ArrayList<>();
    public List<InstalledApp> selectedApps = new ArrayList<>();

    private Context context;

    private ProxyAppManager(Context context) {
        this.context = context;

        load();
    }

    public static ProxyAppManager getInstance(Context context) {
        if(instance == null) {
            instance = new ProxyAppManager(context);

        }

        return instance;
    }

    public boolean isSelected(String packageName) {
        for(InstalledApp app : selectedApps) {
            if(app.getPackageName().equals(packageName))
            {
                return true;
            }
        }

        return false;
    }

    public void removeApp(String packageName) {
        for(InstalledApp app : selectedApps) {
            if(app.getPackageName().equals(packageName)) {
                // Breaking right after the remove stops the for-each iterator from moving on over
                // the changed list, which would throw ConcurrentModificationException. Only the
                // first match is removed.
                selectedApps.remove(app);
                break;
            }
        }
        save();
    }

    private void save()
    {
        SharedPreferences prefs = context.getSharedPreferences("shadowsocksProxyUrl", Context.MODE_PRIVATE);
        try {
            JSONArray jsonArray = new JSONArray();
            for(int i=0;i<selectedApps.size();i++){
                JSONObject jsonElement = new JSONObject();
                InstalledApp app = selectedApps.get(i);
                jsonElement.put("label", app.getLabel());
                jsonElement.put("pkg", app.getPackageName());

                jsonArray.put(jsonElement);
            }
            SharedPreferences.Editor editor = prefs.edit();
            // apply writes asynchronously. An exception while building the JSON happens before
            // this edit, so the stored value stays as it was.
            editor.putString("DISPROXY_APPS", jsonArray.toString());
            editor.apply();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }


    }

    public void addApp(String packageName)
    {
        for(InstalledApp app : allApps) {
            if(app.getPackageName().equals(packageName)) {
                // Only apps already in allApps can be added, and an unknown package adds nothing
                // although save still runs. A package added twice appears twice.
                selectedApps.add(app);
                break;
            }
        }

        save();
    }

    private void load() {
        SharedPreferences prefs = context.getSharedPreferences("shadowsocksProxyUrl", Context.MODE_PRIVATE);
        String selectedAppsJson = prefs.getString("DISPROXY_APPS", "");
        try {
            if (selectedApps != null && selectedApps.size() > 0) {
                selectedApps.clear();
            }

            // An empty string means nothing was stored yet, and the list stays empty.
            if(selectedAppsJson.isEmpty())return;

            JSONArray jsonArray = new JSONArray(selectedAppsJson);
            for(int i=0;i<jsonArray.length();i++){
                JSONObject jsonElement = jsonArray.getJSONObject(i);
                InstalledApp app = new InstalledApp();
                app.setLabel(jsonElement.getString("label"));
                app.setPackageName(jsonElement.getString("pkg"));
                selectedApps.add(app);
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }
}
