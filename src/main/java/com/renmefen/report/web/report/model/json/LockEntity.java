/*
 * Holds one lock as a start cell and an optional end cell. LockEntitySerializer writes a lock as
 * two or four integers, depending on whether the end cell is null.
 */
package com.renmefen.report.web.report.model.json;

import com.ec.report.core.engine.jsonreport.CellDataMetaable;

public class LockEntity {
	
	private CellDataMetaable coordsFrom;
	
	/**
	 * Null when the lock names only coordsFrom.
	 */
	private CellDataMetaable coordsTo;
	
	
	/**
	 * Leaves both cells null; LockEntityDeserializer fills them through the setters.
	 */
	public LockEntity() {}
	
	public LockEntity(CellDataMetaable coordsFrom, CellDataMetaable coordsTo) {
		this.coordsFrom = coordsFrom;
		this.coordsTo = coordsTo;
	}

	

	public CellDataMetaable getCoordsFrom() {
		return coordsFrom;
	}

	public void setCoordsFrom(CellDataMetaable coordsFrom) {
		this.coordsFrom = coordsFrom;
	}

	public CellDataMetaable getCoordsTo() {
		return coordsTo;
	}

	public void setCoordsTo(CellDataMetaable coordsTo) {
		this.coordsTo = coordsTo;
	}
}
