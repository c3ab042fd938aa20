/*
 * Holds shared in-memory app state in one lazily created instance. It keeps the template list, a
 * per-category record of used video ids mirrored into SPUtil storage, and a change-bg JSON config
 * that is loaded from and saved to storage. addUsedId writes each category's whole list to storage
 * under the category name, but usedIds starts empty in memory, so isAvailable sees only ids
 * recorded while this instance lives. loadChangeBgConfig must run before saveChangeBgConfig,
 * because saving calls a method on changeBgConfig.
 */
package com.evvinix.common.lib.manager;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evvinix.common.lib.bean.TemplateBean;
import com.evvinix.common.lib.utils.SPUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataCacheManager {

    /**
     * Marked volatile so that the double-checked locking in getInstance hands other threads a
     * fully built instance.
     */
    public static volatile DataCacheManager instance;

    public static final Object LOCK = new Object();

    public List<TemplateBean> templates = new ArrayList<>();

    /**
     * Maps each category to the ids already used in it; this plain HashMap of ArrayLists has no
     * locking of its own.
     */
    public Map<String, List<String>> usedIds = new HashMap<>();

    public JSONObject changeBgConfig;


    public static DataCacheManager getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new DataCacheManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns true when the category has no recorded list or its list lacks videoId. For example,
     * after addUsedId("pic","7"), isAvailable("pic","7") is false and isAvailable("pic","8") is
     * true.
     */
    public boolean isAvailable(String category, String videoId) {
        // The face-change category is never limited by already used ids
        if ("ai_change_face".equals(category)) {
            return true;
        }
        List<String> recordIds = usedIds.get(category);
        return recordIds == null || !recordIds.contains(videoId);
    }

    public List<TemplateBean> getTemplatesByCategory(String category) {
        // A null or empty category returns the shared list itself rather than a copy, so callers
        // that modify it change the cache.
        if (TextUtils.isEmpty(category)) {
            return templates;
        }
        List<TemplateBean> result = new ArrayList<>();
        if (templates != null && templates.size() > 0) {
            for (TemplateBean temp : templates) {
                // equals is called on the template's own category, so a template with a null
                // category throws here.
                if (temp.getCategory().equals(category)) {
                    result.add(temp);
                }
            }
        }
        return result;
    }

    public void loadChangeBgConfig() {
        if (this.changeBgConfig == null) {
            SPUtil.getInstance();
            String whJson = SPUtil.storage.getString("change_bg_wh", null);
            // Any null result is replaced by an empty object below, so after this method
            // changeBgConfig is never null.
            this.changeBgConfig = JSON.parseObject(whJson);
        }
        if (this.changeBgConfig == null) {
            this.changeBgConfig = new JSONObject();
        }
    }

    public void addUsedId(String category, String id) {
        List<String> recordIds = usedIds.get(category);
        if (recordIds != null) {
            recordIds.add(id);
        } else {
            recordIds = new ArrayList<>();
            recordIds.add(id);
            usedIds.put(category, recordIds);
        }
        SPUtil.getInstance();
        // The full list is rewritten on every add, keyed by the category name itself.
        SPUtil.storage.putString(category, JSON.toJSONString(recordIds));
    }

    public void saveChangeBgConfig() {
        String js = this.changeBgConfig.toJSONString();
        SPUtil.getInstance();
        SPUtil.storage.putString("change_bg_wh", js);
    }

}
