/*
 * Wraps a ProgramMainModel built from the given Context and turns its program-type rows into
 * string-keyed maps for display.
 */
package com.rallevia.hremoteepg.epg.control;

import android.content.Context;

import com.rallevia.hremoteepg.epg.model.ProgramMainModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProgramMainControl {
	private ProgramMainModel programMainModel = null;
	private Context mContext = null;

	public ProgramMainControl(Context mContext) {
		this.mContext = mContext;
		programMainModel = new ProgramMainModel(mContext);
	}

	/**
	 * 取得节目类别
	 */
	public List<Map<String, Object>> getProgramTypes() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		List<ProgramMainModel> programMainModelList;
		programMainModelList = programMainModel.getProgramTypes();
		// A null or empty result from the model yields null rather than an empty list, so callers
		// must test for null before iterating.
		if (programMainModelList != null && programMainModelList.size() > 0) {
			for (ProgramMainModel theProgramMainModel : programMainModelList) {
				Map<String, Object> map = new HashMap<String, Object>();
				// Each map holds the type's id, its two name fields and its image under fixed keys
				// that the consumers of this list read.
				map.put("program_type_id", theProgramMainModel._id);
				map.put("program_type_name",
						theProgramMainModel.program_type_name);
				map.put("program_type_name_en",
						theProgramMainModel.program_type_name_en);
				map.put("program_type_img",
						theProgramMainModel.program_type_img);
				list.add(map);
			}
			return list;
		} else {
			return null;
		}
	}
}
