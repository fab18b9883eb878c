/*
 * Holds a map from category name to a list of strings, created empty, and returns the list stored
 * for a category.
 */
package com.tencent.gcloud.apm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QCCFilter {

    private Map<String, List<String>> qccFilterMap = null;

    public QCCFilter(){
        qccFilterMap = new HashMap<String,List<String>>();
    }

    Map<String, List<String>> getFilterMap(){
        return qccFilterMap;
    }

    public List<String> getTargetCategoryFilter(String category){
        if (qccFilterMap.containsKey(category)){
            return qccFilterMap.get(category);
        }else{
            // A category with no entry gives null, not an empty list, so callers must check for
            // null.
            return null;
        }
    }
}
