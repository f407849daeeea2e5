/*
 * Holds one discover-page channel tab and turns a JSON payload into a list of them. Gson fills the
 * fields from each "tab_list" entry, and the tab strip reads them back through the TabItem
 * getters.
 */
package com.lannevel.box.home.discover.entity;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.lannevel.box.customview.SlidingTabStrip;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import util.LogUtil;

public class ChannelEntity implements SlidingTabStrip.TabItem, Serializable {

    /**
     * The JSON key "tab_url", not a key named after the id, fills tab_id. getTab_id returns this
     * value.
     */
    @SerializedName("tab_url")
    private String tab_id;
    @SerializedName("tab_level")
    private String tab_level;
    @SerializedName("tab_name")
    private String name;
    /**
     * This field has no SerializedName, so Gson fills it only from a "showDot" key. When that key
     * is absent it stays false.
     */
    private boolean showDot;

    public ChannelEntity(String description, boolean showDot) {
        this.name = description;
        this.showDot = showDot;
    }

    /**
     * Never throws and never returns null. If "data" or "tab_list" is missing, or the JSON is
     * malformed, the exception lands in the catch and an empty list is returned.
     */
    public static List<ChannelEntity> parser(String data) {
        List<ChannelEntity> channels = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(data);
            JSONArray array = object.optJSONObject("data").optJSONArray("tab_list");
            Type listType = new TypeToken<List<ChannelEntity>>() {
            }.getType();
            Gson gson = new Gson();
            List<ChannelEntity> list = gson.fromJson(array.toString(), listType);
            // A JSON null array makes Gson return null, so the result stays empty.
            if (list != null)
                channels.addAll(list);
        } catch (Exception e) {
            LogUtil.log("loadChannels", "parser data error:" + e.getMessage());
        }
        LogUtil.log("loadChannels", "channels.size:" + channels.size());
        return channels;
    }

    @Override
    public boolean showDot() {
        return showDot;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getTab_id() {
        return tab_id;
    }

    /**
     * Returns the same field as getName.
     */
    public String getDescription() {
        return name;
    }

    public String getTab_level() {
        return tab_level;
    }

    public void setTab_level(String tab_level) {
        this.tab_level = tab_level;
    }
}
