/*
 * Describes one v3 "optimize/assignments" API request and turns its response into a
 * FetchAssignmentsResult. The constructor stores the token, the override app id and the request
 * inputs, and getParameters assembles them into the JSON body. Attributes from both maps share one
 * prefixed namespace, and experiments become an array of single-field objects. For example, the
 * game attributes {"age_group": "19_20"} with experiments ["exp1"] give {"playerId": ...,
 * "clientId": ..., "attributes": {"request.custom.age_group": "19_20"}, "assignments":
 * [{"experiment": "exp1"}]}.
 */
package com.meldelix.sdk.mobileads.eos;

import com.meldelix.sdk.mobileads.network.SimpleHttpResponse;
import com.meldelix.sdk.mobileads.service.ApiCall;
import com.meldelix.sdk.mobileads.service.ApiToken;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchAssignmentsCall extends ApiCall<FetchAssignmentsResult> {
	private static final String PLUGIN = "optimize";
	private static final String METHOD = "assignments";
    private static final String VERSION = "v3";

	interface FetchAssignmentsParameterKey {
		String Attributes = "attributes";
		String AppId = "app-id";

        String PlayerId = "playerId";
        String ClientId = "clientId";

        // assignments.push(["experiment1"]);
        String Assignments = "assignments";
        String Experiment = "experiment";

        // attributes["request.custom.age_group"] = "19_20";
        String AttributesKeyPrefix = "request.custom.";
	}
	
	private final String mPlayerId;
	private final int mClientId;
    private final Map<String, String> mGameAttributes;
    private final Map<String, String> mZADEAttributes;
    private final List<String> mExperiments;

    public FetchAssignmentsCall(final ApiToken apiToken, String overrideAppId, final String playerId, final int clientId, Map<String, String> gameAttributes, Map<String, String> ZADEAttributes, List<String> experiments) {
		super(PLUGIN, METHOD, VERSION);
		setToken(apiToken);
		mPlayerId = playerId;
		mClientId = clientId;
        mGameAttributes = gameAttributes;
        mZADEAttributes = ZADEAttributes;
        mExperiments = experiments;
        setOverrideAppId(overrideAppId);
    }

	@Override
	public JSONObject getParameters() throws JSONException {
		JSONObject parameters = new JSONObject();
		
		parameters.put(FetchAssignmentsParameterKey.PlayerId, mPlayerId);
		// The client id goes into the JSON as a number, not a string.
		parameters.put(FetchAssignmentsParameterKey.ClientId, mClientId);

        // attributes
        {
            JSONObject attributes = new JSONObject();

            if( mGameAttributes != null) {
                for( String key : mGameAttributes.keySet() ){
                    attributes.put(FetchAssignmentsParameterKey.AttributesKeyPrefix + key, mGameAttributes.get( key ));
                }
            }
            // The ZADE attributes are added after the game attributes under the same prefix, so a
            // key present in both maps ends up with the ZADE value because JSONObject.put replaces
            // it.
            if( mZADEAttributes != null) {
                for( String key : mZADEAttributes.keySet() ){
                    attributes.put(FetchAssignmentsParameterKey.AttributesKeyPrefix + key, mZADEAttributes.get( key ));
                }
            }

            // The attributes object is left out entirely when both maps are null or empty.
            if( attributes.length() > 0 ){
                parameters.put( FetchAssignmentsParameterKey.Attributes, attributes );
            }
        }

        // assignments
        {
            // The assignments array is sent only for a non-empty list, and each name becomes its
            // own {"experiment": name} object.
            if( mExperiments != null && mExperiments.size() > 0 ){
                JSONArray assignments = new JSONArray();
                for (String experiment : mExperiments){
                    JSONObject assignment = new JSONObject();

                    assignment.put(FetchAssignmentsParameterKey.Experiment, experiment );
                    assignments.put( assignment );
                }

                parameters.put(FetchAssignmentsParameterKey.Assignments, assignments );
            }
        }

		return parameters;
	}
	
	@Override
	public FetchAssignmentsResult createResult(SimpleHttpResponse response) {
		return new FetchAssignmentsResult(response);
	}
}
