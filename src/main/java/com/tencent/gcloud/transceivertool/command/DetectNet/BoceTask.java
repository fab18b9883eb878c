/*
 * Runs a TCP or UDP probe against a host and records DNS time, connect time, and per-packet send
 * and receive timings in result. executeTask first validates and fills in defaults in data. It
 * then resolves the host, keeping the first IPv4 and the first IPv6 address, and sends packets
 * through NetUtil to the family chosen by v4v6. For "all" with both families present, it probes
 * IPv4 itself and queues a copy of itself with v4v6 set to "v6" for IPv6. The probe list is then
 * reduced to counts, totals and averages. reportResult uploads result once the task has reached a
 * final status.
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

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;

public class BoceTask extends TNetCommandTask {
    /**
     * Set once this instance has queued its IPv6 copy, so a later REDO run of the same instance
     * does not queue another.
     */
    private boolean hasDevided = false;

    /**
     * Every report key is pre-filled with an empty string, so a report from a run that fails early
     * still carries all the fields.
     */
    public BoceTask(String name, long taskid, String type, HashMap<String, String> data) {
        this.name=name;
        this.taskID=taskid;
        this.type=type;
        this.data=new HashMap<>();
        this.data.putAll(data);
        this.result = new HashMap<>();

        result.put("taskid",String.valueOf(taskid));//任务id
        // Each instance gets a new event_id, so the IPv6 copy reports under the same taskid but a
        // different event id.
        result.put("event_id",CosSigUtil.getUUID());//事件唯一id
        result.put("event_type",name);//事件类型
        result.put("client_type","");
        result.put("client_iptype","");
        result.put("client_addr","");//拨测IP

        result.put("server_addr","");//服务器IP
        result.put("local_dns","");//本地DNS

        result.put("domain","");//域名
        result.put("protocol","");//协议
        result.put("port","");//端口号
        result.put("network_type","");//进入拨测时的网络

        result.put("send_pkg","");//发包数量
        result.put("rece_pkg","");//收包数量
        result.put("send_pkg_total_time","");//发包总时间
        result.put("rece_pkg_total_time","");//收包总时间
        result.put("send_pkg_avg_time","");//发包平均时间
        result.put("rece_pkg_avg_time","");//收包平均时间

        result.put("dns_resolve_time","");//DNS解析时间
        result.put("connect_time","");//连接时间

        result.put("event_code","");//错误码
        result.put("event_total_time","");//结果总耗时,包含了解析的总耗时

    }

    @Override
    public boolean checkParamValid() {
        // Besides validating, this method writes defaults into data for count, content and v4v6,
        // so later runs see the normalized values.
        if (data ==null){
            return false;
        }
        if (!data.containsKey("type")){
            return false;
        }
        // Only the length is checked. A three-letter value other than tcp or udp passes, and then
        // no probe branch sends anything.
        if (!data.containsKey("method") ||
                data.get("method")==null ||
                data.get("method").length()!=3){//tcp or udp
            return false;
        }

        if (!data.containsKey("host") ||
                data.get("host")==null ||
                data.get("host").length()<1){
            return false;
        }

        try {
            // A missing port makes Integer.valueOf throw, which rejects the task; valid ports are
            // 1 to 65535.
            int port = Integer.valueOf(data.get("port"));
            if (port>65535 || port <1){
                return false;
            }
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }

        try {
            // An out-of-range or unparsable count is replaced rather than rejected. For example, 0
            // or 150 becomes DEFAULT_PING_COUNT.
            int count = Integer.valueOf(data.get("count"));
            if (count>100||count<1){
                data.put("count", String.valueOf(ConfigConsts.DEFAULT_PING_COUNT));//默认发送次数
            }
        }catch (Exception e){
            data.put("count", String.valueOf(ConfigConsts.DEFAULT_PING_COUNT));
        }

        // Content must be 1 to 128 characters; anything else becomes "boce".
        if (!data.containsKey("content") ||
                data.get("content")==null ||
                data.get("content").length()>128||
                data.get("content").length()<1){
            data.put("content","boce");
        }

        if (!data.containsKey("v4v6") || data.get("v4v6") == null){
            data.put("v4v6","all");
        }

        return true;
    }

    @Override
    public void executeTask() {
        // The start time is taken before the status checks, so event_total_time includes them.
        long startTime=System.currentTimeMillis();
        if (status==TaskStatus.TODO.getKey()){
            status = TaskStatus.DOING.getKey();
        }else if (status==TaskStatus.DOING.getKey()){
            status = TaskStatus.REDO.getKey();
        }else if (status!=TaskStatus.REDO.getKey()){
            LogUtil.e(TAG,String.format("[BoceTask.executeTask] Taskid=%d current status %d can not execute here,so this task is discarded!",taskID, status));
            status = TaskStatus.FAILED.getKey();
            errorCode = ErrorCode.ERROR_STATUS_UNSUPPORT.getKey();
            return ;
        }
        LogUtil.i(TAG,String.format("[BoceTask.executeTask] Taskid=%d Begin,Current status is %d ",taskID,status));
        LogUtil.i(TAG,String.format("[BoceTask.executeTask] Taskid=%d Detail: taskid=%d\n name=%s\n type=%s\n msg=%s",taskID,taskID,name,type,data.toString()));
        try{
            // Counted inside try, so the discard path still gets event_code and total time from
            // the finally block.
            executeCount++;
            if (executeCount> ConfigConsts.MAX_EXECUTE_COUNT){
                LogUtil.e(TAG,String.format("[BoceTask.executeTask] Taskid=%d Discard: it has run %d times",taskID,executeCount));
                status=TaskStatus.DISCARD.getKey();
                errorCode=ErrorCode.ERROR_TASK_OVER_MAXIMUM.getKey();
                return;
            }
            if  (checkParamValid()==false) {
                LogUtil.e(TAG,String.format("[BoceTask.executeTask] Taskid=%d Failed: checkParamValid false",taskID));
                status=TaskStatus.FAILED.getKey();
                errorCode=ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
                return ;
            }

            // Refreshed before the network fields are copied into result.
            TransceiverManager.getInstance().refreshNetworkInfo();
            result.put("domain",data.get("host"));//域名
            result.put("protocol",data.get("method"));//协议
            result.put("port",data.get("port"));//端口号
            result.put("network_type",TransceiverManager.getInstance().netaccesstype);//进入拨测时的网络
            result.put("client_type",TransceiverManager.getInstance().netprottype);//ip类型
            //获取DNS
            String ip4 = null;
            String ip6 = null;
            long dnsStartTime=System.currentTimeMillis();
            ArrayList<String> hostIp = NetUtil.getIPByLocalDns(data.get("host"));
            // Measured around the local DNS lookup only.
            result.put("dns_resolve_time",String.valueOf(System.currentTimeMillis()-dnsStartTime));
            // Keeps the first address of each family in resolution order. getByName on an address
            // literal only parses it, and a parse error ends the run as FAILED.
            for (int i=0;i<hostIp.size();i++){
                if (InetAddress.getByName(hostIp.get(i)) instanceof Inet6Address){
                    if (ip6==null){
                        ip6=hostIp.get(i);
                        continue;
                    }
                }
                else if (InetAddress.getByName(hostIp.get(i)) instanceof Inet4Address){
                    if (ip4==null){
                        ip4=hostIp.get(i);
                        continue;
                    }
                }
            }

            // Starts empty, so a run that finds no address of the chosen family still ends DONE,
            // with only the DNS and network fields filled.
            ArrayList<String> boceResultList =new ArrayList<>();

            //分别测ip4极其v6
            if (data.get("v4v6").compareToIgnoreCase("all")==0){
                if (ip4!=null){
                    result.put("client_addr",TransceiverManager.getInstance().localIp4);//拨测IP
                    result.put("server_addr",ip4);//服务器IP
                    result.put("local_dns",TransceiverManager.getInstance().localDns4);//本地DNS
                    result.put("client_iptype","4");
                    if(data.get("method").compareToIgnoreCase("UDP")==0){
                        boceResultList =NetUtil.sendUDPClient(ip4,data.get("port"), Integer.valueOf(data.get("count")),data.get("content"));
                    }else if(data.get("method").compareToIgnoreCase("TCP")==0){
                        boceResultList =NetUtil.sendTCPClient(ip4,data.get("port"), Integer.valueOf(data.get("count")),data.get("content"));
                    }
                }
                // With no IPv4 address, IPv6 is probed in this task. With both families present,
                // IPv6 is handed to a new task instead, so each task reports one address family.
                if (ip6!=null && hasDevided==false){
                    if (ip4==null || hasDevided==true){

                        result.put("client_addr",TransceiverManager.getInstance().localIp6);//拨测IP
                        result.put("server_addr",ip6);//服务器IP
                        result.put("local_dns",TransceiverManager.getInstance().localDns6);//本地DNS
                        result.put("client_iptype","6");
                        if(data.get("method").compareToIgnoreCase("UDP")==0){
                            boceResultList =NetUtil.sendUDPClient(ip6,data.get("port"), Integer.valueOf(data.get("count")),data.get("content"));
                        }else if(data.get("method").compareToIgnoreCase("TCP")==0){
                            boceResultList =NetUtil.sendTCPClient(ip6,data.get("port"), Integer.valueOf(data.get("count")),data.get("content"));
                        }
                    }else {
                        // The copy carries all validated fields plus v4v6 "v6", so it takes the v6
                        // branch when it runs and never splits again.
                        HashMap<String,String> hashMap=new HashMap<>();
                        hashMap.putAll(data);
                        hashMap.put("v4v6","v6");
                        TransceiverManager.getInstance().addTaskList(-1,new BoceTask(name,taskID,"boce",hashMap));

                        LogUtil.i(TAG,String.format("[BoceTask.executeTask] Taskid=%d Host %s has v6 ip,so auto add a new task\nipv4=%s,ipv6=%s,v4v6=%s",taskID,data.get("host"),ip4,ip6,data.get("v4v6")));
                        hasDevided=true;
                    }
                }
            }else if (data.get("v4v6").compareToIgnoreCase("v6")==0){
                if (ip6!=null){
                    result.put("client_addr",TransceiverManager.getInstance().localIp6);//拨测IP
                    result.put("server_addr",ip6);//服务器IP
                    result.put("local_dns",TransceiverManager.getInstance().localDns6);//本地DNS

                    result.put("client_iptype","6");
                    if(data.get("method").compareToIgnoreCase("UDP")==0){
                        boceResultList =NetUtil.sendUDPClient(ip6,data.get("port"), Integer.valueOf(data.get("count")),data.get("content"));
                    }else if(data.get("method").compareToIgnoreCase("TCP")==0){
                        boceResultList =NetUtil.sendTCPClient(ip6,data.get("port"), Integer.valueOf(data.get("count")),data.get("content"));
                    }
                }
            }else if (data.get("v4v6").compareToIgnoreCase("v4")==0){
                if (ip4!=null){
                    result.put("client_addr",TransceiverManager.getInstance().localIp4);//拨测IP
                    result.put("server_addr",ip4);//服务器IP
                    result.put("local_dns",TransceiverManager.getInstance().localDns4);//本地DNS
                    result.put("client_iptype","4");
                    if(data.get("method").compareToIgnoreCase("UDP")==0){
                        boceResultList =NetUtil.sendUDPClient(ip4,data.get("port"), Integer.valueOf(data.get("count")),data.get("content"));
                    }else if(data.get("method").compareToIgnoreCase("TCP")==0){
                        boceResultList =NetUtil.sendTCPClient(ip4,data.get("port"), Integer.valueOf(data.get("count")),data.get("content"));
                    }
                }
            }


            int receCount=0;
            // Element 0 is the connect time. Each later element is "send;receive" in one string,
            // where a receive of "0" marks a packet with no reply.
            if (boceResultList.size()>=1){
                result.put("connect_time",String.valueOf(boceResultList.get(0)));//连接耗时
                if (boceResultList.size()>1){
                    float sendTotal=0;
                    float receTotal=0;
                    int sendCount=0;
                    for (int i=1;i<boceResultList.size(); i++){
                        String sendTime=boceResultList.get(i).split(";")[0];
                        String receTime=boceResultList.get(i).split(";")[1];
                        sendCount++;
                        sendTotal+=Float.valueOf(sendTime);
                        if (receTime.compareToIgnoreCase("0")!=0){
                            // A lost packet counts in sendCount and sendTotal but not in the receive
                            // figures. For "2;5", "3;0", "4;7": sendCount 3, receCount 2, sendTotal 9,
                            // receTotal 12, send average 3.0, receive average 6.0.
                            receTotal+=Float.valueOf(receTime);
                            receCount++;
                        }
                    }
                    result.put("send_pkg",String.valueOf(sendCount));
                    result.put("rece_pkg",String.valueOf(receCount));
                    result.put("send_pkg_total_time",String.valueOf(sendTotal));
                    result.put("rece_pkg_total_time",String.valueOf(receTotal));

                    if (sendCount>0){
                        result.put("send_pkg_avg_time",String.valueOf((sendTotal/sendCount)));
                    }else {
                        result.put("send_pkg_avg_time","0");
                    }
                    if (receCount>0){
                        result.put("rece_pkg_avg_time",String.valueOf((receTotal/receCount)));
                    }else {
                        result.put("rece_pkg_avg_time","0");
                    }

                }
            }
            // DONE is set even when no packet was answered; rece_pkg shows the loss.
            status=TaskStatus.DONE.getKey();
            errorCode=ErrorCode.SUCCESS.getKey();
            return ;
        }catch (Exception e){
            // Any exception, including a malformed "send;receive" entry or a failed address parse,
            // ends the run as FAILED with an unknown-failure code.
            status= TaskStatus.FAILED.getKey();
            errorCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
            LogUtil.e(TAG,String.format("[BoceTask.executeTask] Taskid=%d Fail:\n%s",taskID,e.toString()));
            return;
        }finally {
            // Runs on every path inside try, including discard and invalid params, so event_code
            // always matches the final errorCode.
            LogUtil.i(TAG,String.format("[BoceTask.executeTask] Taskid=%d End! ",taskID));
            result.put("event_code",String.valueOf(errorCode));//错误码
            long endTime=System.currentTimeMillis();
            result.put("event_total_time",String.valueOf(endTime-startTime));//执行总耗时

        }
    }

    @Override
    public void reportResult(){
        LogUtil.i(TAG,"report status="+status);
        // Uploads once from a final status, then marks the task UPLOAD so repeated calls send
        // nothing.
        if (status!= TaskStatus.UPLOAD.getKey()&&status!= TaskStatus.REDO.getKey()&&status!= TaskStatus.DOING.getKey()&&status!=TaskStatus.TODO.getKey()){
            ReportBase.getInstance().report2Tdm(type,result);
            status= TaskStatus.UPLOAD.getKey();
        }
    }


}
