// Stand-in for the platform's monitor event com.brinofen.mon.event.EventInfo: the fields of one event.
package com.brinofen.mon.event;

public class EventInfo {
    String msgid, buscnl, syscnl, modnm, insid, svrnm, txncd, evttyp, evtlvl, evtctt;

    public void setMsgid(String msgid) { this.msgid = msgid; }
    public void setBuscnl(String buscnl) { this.buscnl = buscnl; }
    public void setSyscnl(String syscnl) { this.syscnl = syscnl; }
    public void setModnm(String modnm) { this.modnm = modnm; }
    public void setInsid(String insid) { this.insid = insid; }
    public void setSvrnm(String svrnm) { this.svrnm = svrnm; }
    public void setTxncd(String txncd) { this.txncd = txncd; }
    public void setEvttyp(String evttyp) { this.evttyp = evttyp; }
    public void setEvtlvl(String evtlvl) { this.evtlvl = evtlvl; }
    public void setEvtctt(String evtctt) { this.evtctt = evtctt; }
}
