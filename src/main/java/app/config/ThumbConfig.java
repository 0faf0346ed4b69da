/*
 * Decoded thumbnail settings: a list of rules, each with an id, title, key and value, plus a list
 * of filter ids. buildIndex fills rulesByKey, keyed by each rule's id, for lookup.
 */
package app.config;

import java.util.HashMap;
import java.util.List;

public class ThumbConfig {

    public static class ThumbRule {
        public String id;
        public String title;
        public String key;
        public String value;

        public String getKey() {
            return this.key;
        }

        public String getValue() {
            return this.value;
        }

        public String getTitle() {
            return this.title;
        }

        public String getId() {
            return this.id;
        }
    }

    public List<ThumbRule> rules;

    public List<Long> filterIds;
    //key:id
    public HashMap<String, ThumbRule> rulesByKey = new HashMap<>();

    public void buildIndex() {
        if (rules == null) {
            return;
        }
        for (ThumbRule rule : rules) {
            // When rules share an id, the last one wins; a second call overwrites entries without
            // clearing the map.
            rulesByKey.put(rule.getId(), rule);
        }
    }

    public HashMap<String, ThumbRule> getRulesByKey() {
        return rulesByKey;
    }

    public List<Long> getFilterIds() {
        return filterIds;
    }
}
