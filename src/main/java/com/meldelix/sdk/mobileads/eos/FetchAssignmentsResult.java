/*
 * Parses an API response into a map from experiment name to EOSAssignment. The constructor passes
 * the response data to readAssignments, which returns null for data that is not a JSON object or
 * when parsing throws. Entries that are malformed are logged and skipped, and entries that are not
 * enabled are left out. For example, {"data": [{"experiment": "e1", "variant": "b", "variables":
 * {"Enabled": true, "mediator": "x"}}]} gives e1 mapped to variant b with variables {mediator: x}.
 */
package com.meldelix.sdk.mobileads.eos;

import android.util.Log;

import com.meldelix.sdk.mobileads.network.SimpleHttpResponse;
import com.meldelix.sdk.mobileads.service.ApiResult;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchAssignmentsResult extends ApiResult {
    private static final String LOG_TAG = FetchAssignmentsResult.class.getSimpleName();
	interface FetchAssignmentsResultKey {
		String Data = "data";
		String Experiment = "experiment";
        String Variant = "variant";
        String Variables = "variables";
        String Error = "error";
	}
	private static final String EOS_EXPERIMENT_ENABLED_KEY = "enabled";

	private final Map<String, EOSAssignment> mAssignments;
	
	public FetchAssignmentsResult(SimpleHttpResponse response) {
        super(response);
        mAssignments = readAssignments( getData() );
	}
	
	public Map<String, EOSAssignment> getAssignments() {
		return this.mAssignments;
	}

	public static Map<String, EOSAssignment> readAssignments(Object results) {
		if (results instanceof JSONObject) {
            try{
                return FetchAssignmentsResult.readAssignmentsFromJSON((JSONObject)results);
            }
            catch (Exception ex){
                Log.e(LOG_TAG, "Exception parsing FetchAssignmentResult", ex );
            }
		}		
		return null;
	}
	
	protected static Map<String, EOSAssignment> readAssignmentsFromJSON(JSONObject data) {
		Map<String, EOSAssignment> assignments = new HashMap<String, EOSAssignment>();

        JSONArray dataArray = data.optJSONArray(FetchAssignmentsResultKey.Data);
        // A missing or non-array "data" field gives null rather than an empty map, so callers can
        // tell an unusable response from an empty one.
        if( dataArray == null ){
            return null;
        }

        for (int i = 0; i < dataArray.length(); ++ i){
            try {
                // Each entry needs experiment, variant and variables; if any is missing, the
                // JSONException below skips only this entry.
                JSONObject assignmentJson = dataArray.getJSONObject(i);
                String experiment = assignmentJson.getString(FetchAssignmentsResultKey.Experiment);
                String variant = assignmentJson.getString(FetchAssignmentsResultKey.Variant);
                JSONObject variablesJson = assignmentJson.getJSONObject(FetchAssignmentsResultKey.Variables);
                Iterator<String> variableKeys = variablesJson.keys();
                Map<String, String> variables = new HashMap<String, String>();
                // Starting false means an entry with no enabled variable is dropped.
                boolean enabled = false;
                while (variableKeys.hasNext()) {
                    String key = variableKeys.next();
                    // The enabled flag is matched without regard to case, read as a boolean and
                    // kept out of the variables map; every other variable is stored as a string.
                    if (key.toLowerCase().equals(EOS_EXPERIMENT_ENABLED_KEY)) {
                        enabled = variablesJson.getBoolean(key);
                    }
                    else {
                        String value = variablesJson.getString(key);
                        variables.put(key, value);
                    }
                }
                if( enabled ){
                    EOSAssignment assignment = new EOSAssignment(experiment, variant, variables);
                    // Keyed by experiment name, so a later entry with the same name replaces an
                    // earlier one.
                    assignments.put(experiment, assignment);
                }
            } catch (JSONException e) {
                Log.e(LOG_TAG, "Exception parsing FetchAssignmentResult", e );
			}
        }

        return assignments;
	}
}
