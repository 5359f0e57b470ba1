/*
 * Tracks bytes in flight against a congestion window and resizes the window as packets are
 * acknowledged, lost or discarded. Below the slow start threshold each ack grows the window by the
 * acked bytes; above it the window grows by one datagram per window's worth of acked bytes. A loss
 * halves the window, never below the minimum, and starts a recovery period. Losses among
 * contiguous packets that span more than three probe timeouts reset the window to the minimum.
 * Changes are logged together with the toString summary.
 */
package PriviRel;

import java.util.Vector;

class CongestionController
{
    /**
     * Window sizes derive from this value: the initial window is 10 × 1200 = 12000 bytes and the
     * minimum is 2 × 1200 = 2400.
     */
    private int maxDatagramSize = 1200;
    private long bytesInFlight = 0;
    private long congestionWindow = 0;
    /**
     * Wall-clock milliseconds when recovery began; packets sent at or before this time do not move
     * the window, and it returns to 0 after persistent congestion.
     */
    private long recoveryStartTime = 0;
    private long slowStartThreshold = Long.MAX_VALUE;
    private long bytesAcked = 0;
    private QuicConnection connection = null;
    private RttStats rttStats = null;
    private String state = "Slow Start";

    public CongestionController(QuicConnection c)
    {
        connection = c;
        rttStats = connection.getRttStats();
        congestionWindow = initialWindow();
    }

    /**
     * Can be negative when a shrunk window is smaller than the bytes still in flight.
     */
    public long availableWindow()
    {
        return congestionWindow - bytesInFlight;
    }

    public void onPacketSent(int bytes)
    {
        if (bytesInFlight == 0)
        {
            log("on congestion controller initialized");
        }

        bytesInFlight += bytes;
    }

    public void onPacketsAcked(Vector list)
    {
        for (int i = 0;  i < list.size();  i++)
        {
            onPacketAcked( (SentPacket)list.get(i) );
        }
    }

    public void onPacketAcked(SentPacket packet)
    {
        if (! packet.inFlight) return;
        bytesInFlight -= packet.size;

        // App-limited periods and acks of packets sent before recovery began lower bytesInFlight
        // but leave the window unchanged.
        if (connection.isAppLimited()) return;
        if (inRecovery(packet.timeSent)) return; // no change in window size on recovery

        if (congestionWindow < slowStartThreshold)
        {
            // slow start
            state = "Slow Start";
            congestionWindow += packet.size;
        }
        else
        {
            // congestion avoidance
            state = "Congestion Avoidance";
            bytesAcked += packet.size;

            // Above the threshold the window grows by one datagram only after a full window of
            // bytes is acked; with a 12000 byte window, 12000 acked bytes add 1200 and any
            // remainder carries over.
            if (bytesAcked >= congestionWindow)
            {
                bytesAcked -= congestionWindow;
                congestionWindow += maxDatagramSize;
            }
        }

        log("On packet acked");
    }

    public void onCongestionEvent(long time)
    {
        // A loss of a packet sent before the current recovery began does not shrink the window a
        // second time.
        if (inRecovery(time)) return;

        state = "Recovery";
        recoveryStartTime = System.currentTimeMillis();
        slowStartThreshold = congestionWindow / 2;
        // Example: a 12000 byte window becomes 6000, while a 3000 byte window gives a threshold of
        // 1500 but is held at the 2400 minimum.
        congestionWindow = Math.max(slowStartThreshold, minimumWindow());
        connection.signalCongestion();

        log("on congestion event");
    }

    public void onPacketsLost(Vector list)
    {
        // Holds the latest send time among the lost in-flight packets, not a packet number.
        long largestLostPacket = 0;

        for (int i = 0;   i < list.size();  i++)
        {
            SentPacket packet = (SentPacket)list.get(i);

            if (! packet.inFlight)
                continue;

            bytesInFlight -= packet.size;
            largestLostPacket = Math.max(largestLostPacket, packet.timeSent);
        }

        // No congestion event is raised when none of the lost packets were in flight.
        if (largestLostPacket != 0)
        {
            onCongestionEvent(largestLostPacket);
        }

        // Reset the congestion window if the loss of these
        // packets indicates persistent congestion.

        // Only consider packets sent after getting an RTT sample
        // since packets in flight when last RTT sample is obtained
        // are not necessarily representative of current network conditions.

        if (rttStats.getFirstSampleTime() == 0)
            return;

        Vector lostPktList = new Vector();

        for (int i = 0;  i < list.size();  i++)
        {
            SentPacket packet = (SentPacket)list.get(i);

            // Packets sent after the first RTT sample are kept here whether or not they were in
            // flight.
            if (packet.timeSent > rttStats.getFirstSampleTime())
            {
                lostPktList.add(packet);
            }
        }

        if (isPersistentCongestion(lostPktList))
        {
            congestionWindow = minimumWindow();
            recoveryStartTime = 0;
            state = "Slow Start";

            log("on packet lost (Persistent congestion is detected)");
        }
    }

    public void onPacketsDiscarded(Vector list)
    {
        // Remove packet from bytes in flight
        for (int i = 0;  i < list.size();  i++)
        {
            SentPacket packet = (SentPacket)list.get(i);
            if (packet.inFlight)
                bytesInFlight -= packet.size;
        }
    }

    private boolean inRecovery(long time)
    {
        return time <= recoveryStartTime;
    }

    private boolean isPersistentCongestion(Vector lostPktList)
    {
        if (rttStats.getFirstSampleTime() == 0) return false;
        if (lostPktList.size() < 2) return false;

        long persistentSpan = persistentCongestionDuration();
        long lostSpan = 0;

        SentPacket lp1 = (SentPacket)lostPktList.get(lostPktList.size() - 1);

        // Walks backwards from the last packet, so the list must be in ascending packet number
        // order. With a span of 300, packets 5, 6 and 7 sent at 0, 200 and 400 give a total of 200
        // and then 400, which exceeds the span.
        for (int i = lostPktList.size() - 2;  i >= 0;  i--)
        {
            SentPacket lp2 = (SentPacket)lostPktList.get(i);

            if (lp1.packetNumber != lp2.packetNumber + 1) return false; // Packets must be contiguous
            lostSpan += (lp1.timeSent - lp2.timeSent);

            if (lostSpan > persistentSpan)
            {
                return true;
            }

            lp1 = lp2;
        }

        return false;
    }

    private int initialWindow()
    {
       return 10 * maxDatagramSize;
    }

    private int minimumWindow()
    {
        return 2 * maxDatagramSize;
    }

    private long persistentCongestionDuration()
    {
        return rttStats.getProbeTimeout(connection.getTransportParameters().maxAckDelay) * 3;
    }

    public void log(String msg)
    {
        if (connection.isLoggingEnabled())
            connection.log("[CONGESTION CONTROL] "+ msg +", " + this.toString());
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("State(").append(state).append(")");
        sb.append(", BytesInFlight(").append(bytesInFlight).append(")");
        sb.append(", CongestionWindow(").append(congestionWindow).append(")");
        sb.append(", SlowStartThresh(").append(slowStartThreshold).append(")");
        sb.append(", CongestionRecoveryStartTime(").append(recoveryStartTime).append(")");

        return sb.toString();
    }
}
