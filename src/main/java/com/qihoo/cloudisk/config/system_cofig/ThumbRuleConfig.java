/*
 * Decrypted thumbnail rule set: a list of ids and a list of ThumbRule entries, which buildRuleMap
 * indexes by key into ruleMap.
 */
package com.qihoo.cloudisk.config.system_cofig;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;

public class ThumbRuleConfig {
    @SerializedName("a")
    private List<Long> thumbRuleIds;
    @SerializedName("b")
    private List<ThumbRule> ruleList;
    @SerializedName("c")
    private HashMap<String, ThumbRule> ruleMap = new HashMap<>();

    /**
     * Adds into the existing map, so entries already read from key c stay. A later rule with the
     * same key replaces an earlier one, and a null list leaves the map unchanged.
     */
    public void buildRuleMap() {
        if (ruleList == null) {
            return;
        }
        for (ThumbRule rule : ruleList) {
            ruleMap.put(rule.getKey(), rule);
        }
    }

    public HashMap<String, ThumbRule> getRuleMap() {
        return ruleMap;
    }

    public List<Long> getThumbRuleIds() {
        return thumbRuleIds;
    }

    /**
     * One rule made of key, value, label and hint strings, read only through getters.
     */
    public static class ThumbRule {
        @SerializedName("a")
        private String key;
        @SerializedName("b")
        private String value;
        @SerializedName("c")
        private String label;
        @SerializedName("d")
        private String hint;

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        public String getLabel() {
            return label;
        }

        public String getHint() {
            return hint;
        }
    }
}
