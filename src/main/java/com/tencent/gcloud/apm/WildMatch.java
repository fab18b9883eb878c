/*
 * Tests whether the whole string matches a wildcard pattern, where '?' matches any one character
 * and '*' matches any run, even an empty one, scanning both left to right and backtracking only to
 * the most recent '*'.
 */
package com.tencent.gcloud.apm;

public class WildMatch {
    public static boolean isMatch(String str,String pattern){
        int stdx = -1,strx = 0;
        int index = 0,x = 0;
        boolean result = false;
        while(x < str.length()){
            if(index < pattern.length() &&(str.charAt(x)  == pattern.charAt(index) || pattern.charAt(index) == '?')){
                x++;
                index ++;
            }else if(index < pattern.length() && pattern.charAt(index) == '*'){
                stdx = index;
                index++;
                strx = x;
            }else if(stdx == -1){
                return result;
            }else{
                // backtrack: let the last '*' absorb one more character
                index = stdx + 1;
                x = ++strx;
            }
        }
        // Leftover stars can match nothing, so "ab" against "ab**" succeeds.
        while(index  < pattern.length() && pattern.charAt(index)=='*'){
            index++;
        }
        if(index == pattern.length())
            result = true;
        return result;
    }
}
