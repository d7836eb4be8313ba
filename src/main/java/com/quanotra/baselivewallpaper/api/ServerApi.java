/*
 * Fetches a JSON list of actions over HTTP and turns it into ActionInfo objects. getStringActions
 * blocks while it reads the whole response body, so loadActions calls it inside a task's
 * doInBackground and hands the parsed list to the callback. The raw text is kept through Config. A
 * new download is parsed and stored only when it differs from the stored text, and it is stored
 * only if it parses.
 */
package com.quanotra.baselivewallpaper.api;

import android.content.Context;

import com.quanotra.baselivewallpaper.Config;
import com.quanotra.baselivewallpaper.model.ActionInfo;
import com.quanotra.baselivewallpaper.utils.BaseTask;
import com.quanotra.baselivewallpaper.utils.MiscUtils;
import com.quanotra.baselivewallpaper.utils.TaskCallBack;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerApi {

    static final String ENDPOINT3 = "http://203.0.113.10/~appuser/urlapp.html";
    static final String ENCODING = "utf-8";

    public static String getStringActions() throws IOException {
        HttpClient httpclient = new DefaultHttpClient();
        // The "serverapi.endpoint" system property, when set, overrides ENDPOINT3 as the URL.
        HttpGet httpget = new HttpGet(System.getProperty("serverapi.endpoint", ENDPOINT3));
        HttpResponse response = httpclient.execute(httpget);
        HttpEntity httpEntity = response.getEntity();
        InputStream instream = httpEntity.getContent();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[512];
        int len = 0;
        // Copies the body in 512-byte chunks until read returns -1 at end of stream, so the whole
        // response is held in memory.
        while ((len = instream.read(buffer)) != -1) {
            baos.write(buffer, 0, len);
        }
        byte[] bs = baos.toByteArray();
        // A failure while closing is only printed. The bytes are already copied, so the returned
        // string is not affected.
        try {
            instream.close();
            baos.close();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        MiscUtils.logcatResult("server api " + new String(bs, ENCODING));
        return new String(bs, ENCODING);
    }

    /**
     * Holds the most recent task. Each loadActions call replaces it.
     */
    private BaseTask.SimpleTask<Void, List<ActionInfo>> mTask;

    public void loadActions(final Context c, TaskCallBack.SimpleTaskCallback<List<ActionInfo>> cb) {
        mTask = new BaseTask.SimpleTask<Void, List<ActionInfo>>(c) {
            @Override
            protected List<ActionInfo> doInBackground(Void... params) {
                List<ActionInfo> actions = null;
                try {
                    String s = getStringActions();
                    // When the download equals the stored text, actions stays null, so the
                    // callback gets null both for unchanged data and for an IOException.
                    if (!s.equals(Config.getListAction(getContext()))) {
                        actions = parseJsonToActions(s);
                        // Text that fails to parse is not stored, so it is downloaded and parsed
                        // again on the next call.
                        if (actions != null)
                            Config.setListAction(getContext(), s);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return actions;
            }
        };
        mTask.setCallback(cb).execute();
    }

    /**
     * Any missing "urlapp", "title", "subtitle" or "packagename" key, or a wrong type, makes the
     * whole result null rather than a partial list. {"urlapp":[]} gives an empty list.
     */
    public static List<ActionInfo> parseJsonToActions(String s) {
        List<ActionInfo> actions = null;
        try {
            JSONObject jsonObject = new JSONObject(s);
            JSONArray array = jsonObject.getJSONArray("urlapp");
            int l = array.length();
            actions = new ArrayList<ActionInfo>();
            for (int i = 0; i < l; i++) {
                JSONObject temp = array.getJSONObject(i);
                String title = temp.getString("title");
                String subtitle = temp.getString("subtitle");
                String pkgName = temp.getString("packagename");
                actions.add(new ActionInfo(title, subtitle, pkgName));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            actions = null;
        }
        return actions;
    }
}
