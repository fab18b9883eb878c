/*
 * Runs a traceroute-style probe toward a configured host by calling the system ping command with
 * growing TTL values, and records the outcome in a result map that is reported later. executeTask
 * first validates and normalizes the parameters through checkParamValid. It then resolves the host
 * through local DNS, takes the first IPv4 and first IPv6 address, and passes the chosen one to
 * doTraceCmd. For each hop, doTraceCmd runs pingCmd, finds the responding hop with
 * parseIpFromPing, then pings that hop again and collects round-trip times with
 * parseDelayFromPing. reportResult sends the result once the task has left its pending states,
 * then marks it uploaded.
 */
package com.tencent.gcloud.transceivertool.command.DetectNet;

import com.tencent.gcloud.transceivertool.TransceiverManager;
import com.tencent.gcloud.transceivertool.command.TNetCommandTask;
import com.tencent.gcloud.transceivertool.constant.ConfigConsts;
import com.tencent.gcloud.transceivertool.constant.ErrorCode;
import com.tencent.gcloud.transceivertool.constant.TaskStatus;
import com.tencent.gcloud.transceivertool.report.ReportBase;
import com.tencent.gcloud.transceivertool.util.CosSigUtil;
import com.tencent.gcloud.transceivertool.util.LogUtil;
import com.tencent.gcloud.transceivertool.util.NetUtil;

import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;

public class TracertTask extends TNetCommandTask {
    /**
     * Set once this task has queued a separate IPv6 copy of itself, so running the same object
     * again (REDO) does not queue a second copy.
     */
    private boolean hasDevided = false;
    /**
     * All match strings are lowercase because each ping echo is lowercased before it is searched.
     */
    final String MATCH_TTL_EXCEEDED_4 = "time to live exceeded";
    final String MATCH_TTL_EXCEEDED_6 = "time exceeded: hop limit";
    /**
     * Marks the reply line to the first probe, which is how a reply from the probed address itself
     * shows up rather than a time-exceeded notice from a router.
     */
    final String MATCH_TTL_IP = "icmp_seq=1 ttl=";
    final String MATCH_TARGET_PKG_LOSS = "packet loss";
    final String MATCH_TARGET_PKG_TRANS = "packets transmitted";
    final String MATCH_TARGET_PKG_RTT = "min/avg/max";

    /**
     * Works on a copy of param, so the defaults that checkParamValid writes never touch the
     * caller's map. Every result key is pre-filled with an empty string, so a report carries the
     * full field set even when the task stops early.
     */
    public TracertTask(String name, long taskid, String type, HashMap<String, String> param) {
        this.name = name;
        this.taskID = taskid;
        this.type= type;
        this.data = new HashMap<>();
        this.data.putAll(param);
        result = new HashMap<>();
        result.put("taskid", String.valueOf(taskid));
        // Each task object gets its own event_id, so the queued IPv6 copy shares taskid with this
        // task but not event_id.
        result.put("event_id", CosSigUtil.getUUID());
        result.put("event_type", name);
        result.put("client_type", "");
        result.put("client_iptype", "");
        result.put("client_addr", "");
        result.put("server_addr", "");
        result.put("local_dns", "");
        result.put("domain", "");
        result.put("network_type", "");
        result.put("size", "");
        result.put("count", "");
        result.put("maxHops", "");
        result.put("method", "");
        result.put("trace_info", "");
        result.put("dns_resolve_time", "");
        result.put("event_code", "");
        result.put("event_total_time", "");
    }

    private String doTraceCmd(String host, String count, String size, int method, int maxHops) {
        int ttl = 1;
        StringBuilder bld = new StringBuilder();
        // Since ttl starts at 1 and the test is inclusive, at most maxHops hops are probed. For
        // example, maxHops 30 probes TTL 1 to 30.
        while (ttl <= maxHops) {
            String echo = "";
            // One probe with a one-second wait and TTL set to the hop number, so the router at
            // that distance answers with a time-exceeded notice.
            String cmd = String.format("ping -c 1 -W 1 -t %d %s", ttl, host);
            // A host containing a colon is an IPv6 literal, so ping6 is used instead.
            if (host.contains(":")) {
                cmd = String.format("ping6 -c 1 -W 1 -t %d %s", ttl, host);
            }
            echo = pingCmd(cmd);
            String ip = parseIpFromPing(echo);
            // A silent or unparsable hop is recorded as "*** *". With the default method the trace
            // ends here; any other method moves on to the next TTL.
            if (ip == null || ip.length() == 0) {
                ip = "***";
                echo = "*";
                if (method == ConfigConsts.DEFAULT_TRACERT_METHOD) {
                    break;
                }
            }
            else {
                // Pings the hop address directly with count packets at 0.2 s intervals and a
                // payload of size bytes, to measure delay to that hop.
                cmd = String.format("ping -c %s -i 0.2 -W 1 -s %s %s", count, size, ip);
                if (host.contains(":")) {
                    cmd = String.format("ping6 -c %s -i 0.2 -W 1 -s %s %s", count, size, ip);
                }
                echo = pingCmd(cmd);
                echo = parseDelayFromPing(echo);
            }
            bld.append(String.format("%d %s %s;", ttl, ip, echo));
            // host is an address taken from DNS, so the trace ends when the responding hop is that
            // same address.
            if (ip.compareToIgnoreCase(host) == 0) {
                break;
            }
            ttl++;
        }
        return bld.toString();
	 }
    
	 private String parseDelayFromPing(String input) {
		 	String out = "";
		 	 if (input != null && input.length() > 0) {
		 		 String destInput = input.toLowerCase();
		 		 try {
		 			String[] lines= destInput.split("\\n");
		 			for (String line : lines) {
		 				if (line.contains("icmp_seq=") && line.contains("ttl=") && line.contains("time=")) {
		 					// Keeps the text after "time=" up to the next space, which drops the
		 					// unit.
		 					String[] info = line.split("time=")[1].split(" ");
		 					out = String.format("%s %s", out, info[0]);
		 				}
		 			}
		 		} catch (Exception e) {
		 			e.printStackTrace();
		 		}
		 	 }
		 	 return out.trim();
	 }
	 
	 /**
	  * Returns the address that answered the probe, or an empty string when no known pattern
	  * matches or parsing throws. doTraceCmd treats the empty string as a silent hop.
	  */
	 private String parseIpFromPing(String echo) {
		 	String out = "";
        if (echo != null && echo.length() > 0) {
            String destInput= echo.toLowerCase();
            try {
            	if (destInput.contains(MATCH_TTL_EXCEEDED_4)) {
	                String[] array = destInput.split(MATCH_TTL_EXCEEDED_4)[0].split("\n");
	                if (array.length > 0) {
		                out = array[array.length - 1].split(":")[0].split(" ")[1];
	                }    
            	}	
            	else if (destInput.contains(MATCH_TTL_EXCEEDED_6)) {
            		// No colon cut here, because an IPv6 address contains colons. For example,
            		// "from fe80::1 icmp_seq=1 " is trimmed and split on spaces, giving "fe80::1".
            		String[] array = destInput.split(MATCH_TTL_EXCEEDED_6)[0].split("\n");
	                if (array.length > 0) {
		                out = array[array.length - 1].trim().split(" ")[1];
	                }
            	}
            	else if (destInput.contains("time=") && destInput.contains(MATCH_TTL_IP)) {
	                String[] array = destInput.split(MATCH_TTL_IP)[0].split("\n");
	                if (array.length > 0) {
	                	String[] parts = array[array.length - 1].trim().split(" ");
	                	String host = parts[parts.length - 1]; //some host have format "[host]:"
	                	if (host.endsWith(":")) {
	                		host = host.substring(0, host.length() - 1);
	                	}
	                	out = host;
	                }
				}
            } 
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return out;
	 }
	 
    /**
     * Runs cmd and returns all of its stderr lines followed by all of its stdout lines, each
     * ending in a newline. If exec or a read throws, it returns whatever text was read before that
     * point, possibly nothing.
     */
    private String pingCmd(String cmd) {
        Process m_process = null;
        StringBuilder bld = new StringBuilder();
        LineNumberReader in = null;
        InputStreamReader read = null;
        try {
            m_process = Runtime.getRuntime().exec(cmd);  
            InputStreamReader error = new InputStreamReader(m_process.getErrorStream());  
            in = new LineNumberReader(error);  
            String line = null;
            while ((line = in.readLine()) != null) {   
                bld.append(line);
                bld.append("\n");
            }
            read = new InputStreamReader(m_process.getInputStream());  
            in = new LineNumberReader(read);  
            line = null;
            while ((line = in.readLine()) != null) {   
                bld.append(line);
                bld.append("\n");
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            try{
                if (read != null) {
                    read.close();
                }
                if (m_process != null) {
                    // The process is destroyed only after both streams have been read to their
                    // end.
                    m_process.destroy();
                }
                if (in != null) {
                    in.close();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bld.toString();
    }

    @Override
    public boolean checkParamValid() {
         if (data == null) {
             return false;
         }
         else if (!data.containsKey("type")) {
        	 return false;
         }
         else if ( !data.containsKey("host") || data.get("host") == null || data.get("host").length() < 1) {
        	 return false;
        }
        try {
	        int k = Integer.valueOf(data.get("maxHops"));
	        if (k > 32 || k < 1) {
	        	data.put("maxHops", String.valueOf(ConfigConsts.DEFAULT_TRACERT_MAX_HOP));
	        }
        }
        catch (Exception e) {
        	data.put("maxHops", String.valueOf(ConfigConsts.DEFAULT_TRACERT_MAX_HOP));
        }
        try {
	        int k = Integer.valueOf(data.get("method"));
	        if (k > 9 || k < 1) {
	        	data.put("method", String.valueOf(ConfigConsts.DEFAULT_TRACERT_METHOD));
	        }
        }
        catch (Exception e) {
        	data.put("method", String.valueOf(ConfigConsts.DEFAULT_TRACERT_METHOD));
        }
	 	
        try {
	        int k = Integer.valueOf(data.get("count"));
	        if (k > 10 || k < 1) {
	        	data.put("count", String.valueOf(ConfigConsts.DEFAULT_PING_COUNT));
	        }
        } catch (Exception e) {
        	data.put("count", String.valueOf(ConfigConsts.DEFAULT_PING_COUNT));
        }
	 	
        try {
	        int k = Integer.valueOf(data.get("size"));
	        if (k > 64 || k < 1) {
	        	data.put("size", String.valueOf(ConfigConsts.DEFAULT_PING_SIZE));
	        }
        } catch (Exception e) {
        	data.put("size", String.valueOf(ConfigConsts.DEFAULT_PING_SIZE));
        }
	 	
        // A missing v4v6 means both address families are traced.
        if (!data.containsKey("v4v6") || data.get("v4v6") == null) {
        	data.put("v4v6", "all");
        }
        return true;
    }

    @Override
    public void executeTask() {
    	long beginTime = System.currentTimeMillis();
    	
        if (status == TaskStatus.TODO.getKey()) {
        	status = TaskStatus.DOING.getKey();
        }else if (status == TaskStatus.DOING.getKey()) 	{
        	status = TaskStatus.REDO.getKey();
        }else if (status != TaskStatus.REDO.getKey()) {
            LogUtil.e(TAG, String.format("[TracertTask.executeTask] Taskid=%d current status %d can not execute here,so this task is discarded!", taskID, status));
            status = TaskStatus.FAILED.getKey();
            errorCode = ErrorCode.ERROR_STATUS_UNSUPPORT.getKey();
            return;
        }
        LogUtil.i(TAG, String.format("[TracertTask.executeTask] Taskid=%d Begin,"+"Current status is %d ", taskID, status));
        LogUtil.i(TAG, String.format("[TracertTask.executeTask] Taskid=%d Detail: taskid=%d\n name=%s\n type=%s\n msg=%s", taskID, taskID, name, type, data.toString()));
        try {
            // The counter is raised before the limit check, so the discarding call is counted too.
            executeCount++;
            if (executeCount > ConfigConsts.MAX_EXECUTE_COUNT) {
                LogUtil.e(TAG, String.format("[TracertTask.executeTask] Taskid=%d Discard: it has run %d times", taskID, executeCount));
                status = TaskStatus.DISCARD.getKey();
                errorCode = ErrorCode.ERROR_TASK_OVER_MAXIMUM.getKey();
                return;
            }
        	if (!checkParamValid()) {
            	LogUtil.e(TAG, String.format("[TracertTask.executeTask] Taskid=%d Fail: checkParamValid false", taskID));
                status = TaskStatus.FAILED.getKey();
                errorCode = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
                return;
        	}
        	// Refreshed before the network type and local addresses are read into the result
        	// below.
        	TransceiverManager.getInstance().refreshNetworkInfo();
        	// checkParamValid has already replaced non-numeric values, so these parses succeed.
        	int method =  Integer.valueOf(data.get("method"));
        	int maxHops = Integer.valueOf(data.get("maxHops"));
        	
        	result.put("size", data.get("size"));
        	result.put("count", data.get("count"));
        	result.put("method", data.get("method"));
        	result.put("maxHops", data.get("maxHops"));
        	
        	String host = data.get("host");
            result.put("domain", host);
            result.put("network_type", TransceiverManager.getInstance().netaccesstype);
            result.put("client_type", TransceiverManager.getInstance().netprottype);
        	String ipv4 = null, ipv6= null;

        	String trace = "";
        	long dnsBeginTime = System.currentTimeMillis();
        	ArrayList<String> ips = NetUtil.getIPByLocalDns(host);
        	// Covers only the local DNS lookup, not the trace.
        	result.put("dns_resolve_time", String.valueOf(System.currentTimeMillis() - dnsBeginTime));
        	
    		// Keeps the first address of each family in the order DNS returned them. The entries
    		// are address literals, so getByName only classifies them by family.
    		for (int i = 0; i < ips.size(); ++i) {
    			if (InetAddress.getByName(ips.get(i)) instanceof Inet6Address) {
    				if ( ipv6 == null) {
    					ipv6 = ips.get(i);
    				}
    			}
    			else if (InetAddress.getByName(ips.get(i)) instanceof Inet4Address) {
    				if (ipv4 == null) {
    					ipv4 = ips.get(i);
    				}
    			}
    		}            
            LogUtil.i(TAG, String.format("[TracertTask.executeTask] Taskid=%d Parse host: ipv4=%s,ipv6=%s,v4v6=%s",taskID,ipv4, ipv6, data.get("v4v6") ));
            // With "all", the IPv4 address is traced in this run. The IPv6 address is traced here
            // only when there is no IPv4 address; otherwise it is handed to a queued copy.
            if (data.get("v4v6").compareToIgnoreCase("all") == 0) {
            	if (ipv4 != null) {
					result.put("client_addr", TransceiverManager.getInstance().localIp4);
					result.put("server_addr", ipv4);
					result.put("local_dns", TransceiverManager.getInstance().localDns4);
					result.put("client_iptype", "4");
            		
        			trace = doTraceCmd(ipv4,data.get("count"), data.get("size"), method, maxHops);
            	}
            	if (ipv6 != null && !hasDevided) {
            		if (ipv4 == null) {
            			result.put("client_addr", TransceiverManager.getInstance().localIp6);
            			result.put("server_addr", ipv6);
            			result.put("local_dns", TransceiverManager.getInstance().localDns6);
            			result.put("client_iptype", "6");
            			
            			trace = doTraceCmd(ipv6, data.get("count"), data.get("size"), method, maxHops);
            		}
            		else {
                		HashMap<String, String> params = new HashMap<>();
                		params.putAll(data);
                    	params.put("v4v6", "v6"); // trace the v6 address in a separate task
                    	// The copy keeps the same name, taskID and parameters apart from v4v6, and
                    	// its own hasDevided starts false.
                    	TransceiverManager.getInstance().addTaskList(-1, new TracertTask(name, taskID, "tracert",params));
                    	LogUtil.i(TAG, String.format("[TracertTask.executeTask] Taskid=%d Host %s has v6 ip,so auto add a new task\nipv4=%s,ipv6=%s,v4v6=%s",taskID, host, ipv4, ipv6, data.get("v4v6") ));
                    	hasDevided = true;
            		}
    			}
            }
            else if (data.get("v4v6").compareToIgnoreCase("v6") == 0) {
            	if (ipv6 != null) {
					result.put("client_addr", TransceiverManager.getInstance().localIp6);
					result.put("server_addr", ipv6);
					result.put("local_dns", TransceiverManager.getInstance().localDns6);
					result.put("client_iptype", "6");
					
            		trace = doTraceCmd(ipv6, data.get("count"), data.get("size"),  method, maxHops);
            	}
            }
            else if (data.get("v4v6").compareToIgnoreCase("v4") == 0) {
            	if (ipv4 != null) {
					result.put("client_addr", TransceiverManager.getInstance().localIp4);
					result.put("server_addr", ipv4);
					result.put("local_dns", TransceiverManager.getInstance().localDns4);
					result.put("client_iptype", "4");
					
            		trace = doTraceCmd(ipv4, data.get("count"), data.get("size"),  method, maxHops);
            	}
            }
            result.put("trace_info", trace);
            status = TaskStatus.DONE.getKey();
        }
        catch (Exception e) {
            status = TaskStatus.FAILED.getKey();
            errorCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
            LogUtil.e(TAG, String.format("[TracertTask.executeTask] Taskid=%d Fail:\n%s", taskID, e.toString()));
        } finally {
            LogUtil.i(TAG, String.format("[TracertTask.executeTask] Taskid=%d End! ", taskID));
            // Runs on every path through the try block, including the discard and
            // invalid-parameter returns, so event_code always reflects the final errorCode.
            result.put("event_code", String.valueOf(errorCode));
            long endTime = System.currentTimeMillis();
        	result.put("event_total_time", String.valueOf(endTime - beginTime));
        }
        
    }

    @Override
    public void reportResult() {
        LogUtil.i(TAG, "report status=" + status);
        if (status != TaskStatus.UPLOAD.getKey()
                && status != TaskStatus.REDO.getKey()
                && status != TaskStatus.DOING.getKey()
                && status != TaskStatus.TODO.getKey()) {
        	ReportBase.getInstance().report2Tdm(type, result);
        	status = TaskStatus.UPLOAD.getKey();
        }
    }
}
