/*
 * Host stand-in for the base of the entities the host uploads later
 * (com.sf.framework.offline.domain.OfflineEntity).
 */
package com.sf.framework.offline.domain;

import java.io.Serializable;
import java.util.Date;

/**
 * An entity waiting in a local cache to be sent. status: 0 pending, 1 tried without success,
 * 2 done. dealSucc is set by whoever sent it when the receiver took it.
 */
public class OfflineEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private Date createTm;

	private Date dealTm;

	private int status;

	private boolean dealSucc;

	/** Kind of entity, "1" for a weighing. */
	private String type;

	/** How the receiver processes it; subclasses set their own. */
	protected String sucprocssmode;

	public Date getCreateTm() {
		return createTm;
	}

	public void setCreateTm(Date createTm) {
		this.createTm = createTm;
	}

	public Date getDealTm() {
		return dealTm;
	}

	public void setDealTm(Date dealTm) {
		this.dealTm = dealTm;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean isDealSucc() {
		return dealSucc;
	}

	public void setDealSucc(boolean dealSucc) {
		this.dealSucc = dealSucc;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setSucprocssmode(String sucprocssmode) {
		this.sucprocssmode = sucprocssmode;
	}
}
