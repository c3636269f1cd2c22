/*
 * Gson serializer that writes a LockEntity as a flat JSON array of row and column numbers, the
 * format LockEntityDeserializer reads back.
 */
package com.renmefen.report.web.report.model.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class LockEntitySerializer implements JsonSerializer<LockEntity> {

	@Override
	public JsonElement serialize(LockEntity lock, Type type,JsonSerializationContext context) {
		int[] locks;
		// A null end cell yields [row, col]; otherwise the array is [fromRow, fromCol, toRow,
		// toCol].
		if(lock.getCoordsTo()==null){
			locks=new int[2];
			locks[0]=lock.getCoordsFrom().getRow();
			locks[1]=lock.getCoordsFrom().getCol();			
		}else{
			locks=new int[4];
			locks[0]=lock.getCoordsFrom().getRow();
			locks[1]=lock.getCoordsFrom().getCol();
			locks[2]=lock.getCoordsTo().getRow();
			locks[3]=lock.getCoordsTo().getCol();
		}
		return context.serialize(locks,Integer[].class);	
	}

}
