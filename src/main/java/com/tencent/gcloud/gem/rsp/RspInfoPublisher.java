/*
 * Checks each incoming log line for the "[Rsp]" shape with three underscore-separated fields. On a
 * match it strips the prefix, passes "rspInfo: " plus the rest to a_2.a, and sends the rest to the
 * platform as a "GSDKLogCallback" message.
 */
package com.tencent.gcloud.gem.rsp;

import com.tencent.gcloud.gem.platform.Message;
import com.tencent.gcloud.gem.platform.Platform;
import com.tencent.gsdk.utils.a_2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RspInfoPublisher implements a_2.a_3 {
    private static final int RSP_INFO_GROUP_COUNT = 3;
    private static final String RSP_INFO_REGEX = "\\[Rsp\\](.*)_(.*)_(.*)";
    private static final Pattern RSP_INFO_PATTERN = Pattern.compile(RSP_INFO_REGEX);
    private static final int RSP_INFO_PREFIX_LENGTH = "[Rsp]".length();

    @Override
    public void onLog(String msg) {
        if(null != msg) {
            Matcher matcher = RSP_INFO_PATTERN.matcher(msg);
            // The pattern has exactly three groups, so the count check holds whenever matches()
            // succeeds. The greedy groups mean "[Rsp]a_b_c_d" still matches, with "a_b" in the
            // first group.
            if(matcher.matches() && RSP_INFO_GROUP_COUNT == matcher.groupCount()) {
                // Only the literal prefix is cut, so "[Rsp]1_2_3" yields "1_2_3" with the
                // underscores kept.
                String rspInfoMsg = msg.substring(RSP_INFO_PREFIX_LENGTH);
                a_2.a("rspInfo: " + rspInfoMsg);

                Message rspInfoMessage = new Message("GSDKLogCallback", rspInfoMsg, false);
                Platform.get().sendMessage(rspInfoMessage);
            }
        }
    }

}
