/*
 * Runs a loop that wakes every 30 minutes. If no packet has been recorded for over half that time,
 * it sends a Ping and waits for any packet on the connection. lastActiveTime is written by
 * processPacket when this object receives packets as a listener, and it is read by the loop
 * thread. No reply within Smack's keep-alive interval triggers xmppClient.reconnect. Stopping goes
 * through interrupt, which clears keepRunning before waking the sleep.
 */
package com.lanravio.rose.xmpp;

import com.lanravio.framework.utils.Logger;
import com.lanravio.framework.utils.NetworkUtil;
import com.lanravio.rose.RoseApplication;
import com.lanravio.rose.xmpp.packet.Ping;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.packet.Packet;

/**
 * Periodically pings the server when no packet has been seen for a while and
 * reconnects if no response arrives.
 */
public class KeepAliveThread extends Thread implements PacketListener {
    private static final String LOGTAG = Logger.LogUtil.makeLogTag(KeepAliveThread.class);
    
    private XmppClient xmppClient;
    /**
     * 30*60*1000 = 1,800,000 ms; half of it, 900,000 ms, is the idle threshold checked after each
     * sleep.
     */
    public static final int sleepTime = 30*60*1000;
    /**
     * volatile so the flag cleared by interrupt() on another thread is seen by the loop.
     */
    public volatile boolean keepRunning = true;
    /**
     * Starts at construction, so the first check measures idleness from when the thread object was
     * made.
     */
    private long lastActiveTime = System.currentTimeMillis();
    
    public KeepAliveThread(XmppClient xmppClient){
        this.xmppClient = xmppClient;
    }
    @Override
    public void run() {
        super.run();
        Logger.i("keep alive thread start...");
        while(keepRunning){
            try {
                sleep(sleepTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
                if(!keepRunning){
                    return;
                }
            }
            
            // Example: last packet 20 minutes before wake-up gives 1,200,000 > 900,000, so a ping
            // is sent; 10 minutes gives 600,000 and only "actived" is logged.
            if(System.currentTimeMillis()-lastActiveTime>sleepTime/2){
                try{
                    // Without network this cycle is skipped entirely, so no ping or reconnect
                    // happens offline.
                    if(!NetworkUtil.isNetworkAvailable(RoseApplication.getInstance().getApplicationContext())){
                      continue;
                    }
                    Logger.i("keep alive thread check... isconnect?"+xmppClient.isConnected());
                    if(xmppClient.isConnected()){
                        Ping ping = new Ping();
                        
                        // A null filter collects every incoming packet, so any packet arriving in
                        // the wait, not only the ping reply, counts as a response.
                        PacketCollector collector = xmppClient.getConnection().createPacketCollector(null);
                        Packet result;
                        try {
                            Logger.i("keep alive send packet:"+ping.toXML());
                            xmppClient.getConnection().sendPacket(ping);
                            // nextResult returns null when the timeout passes with nothing
                            // collected.
                            result = collector.nextResult(SmackConfiguration.getKeepAliveInterval());
                        } finally {
                            // Cancelled in finally so the collector stops queuing packets even
                            // when sending throws.
                            collector.cancel();
                        }
                        if(result!=null){
                            Logger.i(LOGTAG,"keep alive thread receive packet="+result.toXML());
                        }else{
                            Logger.i("no response from server...");
                            xmppClient.reconnect();
                        }
                    }
                }catch(Exception e){
                    // ignored; the next cycle tries again
                }
            }else{
                Logger.i("actived...");
            }
        }
    }
    
    @Override
    public void interrupt() {
        // Set before super.interrupt() so the InterruptedException handler sees false and returns.
        keepRunning = false;
        super.interrupt();
    }
    
    @Override
    public void processPacket(Packet packet) {
        Logger.i("set lastActiveTIme");
        // Any packet, not just a ping reply, resets the idle timer.
        lastActiveTime = System.currentTimeMillis();
    }
}
