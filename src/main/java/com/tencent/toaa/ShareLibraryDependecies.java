/*
 * Parses a line-based config of [section] headers, # comment lines and value lines into a map from
 * each section name to its values in file order. init resets the map and passes every line to
 * parseLine, which carries the current section from one line to the next. getDependencies needs
 * init to have run first, as the map is null before that.
 */
package com.tencent.toaa;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ShareLibraryDependecies {
    private static String Tag = "[ShareLibraryDependecies]";
    /**
     * Static, so every instance shares it and each init call replaces it for all of them.
     */
    private static Map<String, ArrayList<String>> dependenciesMap = null;
    private String currentSection;

    public ShareLibraryDependecies() {


    }

    private void addSection(String sectionName) {
        String.format("addSection %s", sectionName);
        // A repeated section header reuses the existing list, so the values under both occurrences
        // merge.
        if (!dependenciesMap.containsKey(sectionName)) {
            ArrayList<String> values = new ArrayList<String>();
            dependenciesMap.put(sectionName, values);
        }
    }

    private void addSectionValue(String sectionName, String value) {
        String.format("addSectionValue section:%s, value:%s", sectionName, value);
        // Values seen before any section header arrive with a null section name, which the map
        // does not contain, so they are dropped.
        if (!dependenciesMap.containsKey(sectionName)) {
            String.format("addSectionValue not containsKey %s", sectionName);
            return;
        }
        ArrayList<String> values = dependenciesMap.get(sectionName);
        values.add(value);
    }

    private void parseLine(String line) {
        line = line.trim();

        // 注释行
        if (line.matches( "^\\#.*$" )) {
            return;
        }

        // section
        if (line.matches( "^\\[\\S+\\]$" )) {
            // Section names cannot hold whitespace. A line such as "[a b]" fails this pattern and
            // is stored as a value of the current section instead.
            currentSection = line.replaceFirst( "^\\[(\\S+)\\]$", "$1" );
            addSection(currentSection);
            return;
        }

        // section value
        if ( line.matches( "^\\S+.*$" ) ) {
            addSectionValue(currentSection, line);
            return;
        }
    }

    public Object[] getDependencies(String sectionName) {
        Object[] ret = null;

        if (dependenciesMap.containsKey(sectionName)) {
            ArrayList<String> values = dependenciesMap.get(sectionName);
            // An unknown section yields null rather than an empty array.
            ret = values.toArray();
        }

        return ret;
    }

    // Init ShareLibraryDependecies with config file
    public boolean init(String config) {
        boolean ret = false;
        // Replaced before the file is checked, so a failed init leaves the map empty.
        dependenciesMap = new HashMap<String, ArrayList<String>>();

        String.format("ShareLibraryDependecies.Init %s", config);
        File file = new File(config);

        if (file.exists()) {
            if (!file.isFile()) {
                String.format("%s is not file", config);
                return false;
            }
            try (BufferedReader reader = new BufferedReader(new FileReader(config))) {
                String line = null;
                while ((line = reader.readLine()) != null) {
                    parseLine(line);
                }
            } catch (IOException e) {
                e.getMessage();
                return false;
            }
        } else {
            String.format("Config file not exists. %s", config);
            return false;
        }

        return true;
    }
}
