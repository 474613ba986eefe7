/*
 * Converts between a bare JSON array of ticket activation records and a
 * TicketActivationRecordList. It wraps the array under a synthetic "root" key so the base
 * converter's object-keyed helpers can read and write it. Reading embeds the raw text in an object
 * literal before parsing. Writing builds that object and returns only the array under the key.
 */
package com.belsavik.justride.sdk.converters.ticket_activation;

import com.belsavik.justride.sdk.converters.BaseConverter;
import com.belsavik.justride.sdk.converters.JsonConverter;
import com.belsavik.justride.sdk.internal.models.ticket_activation.TicketActivationRecordList;
import com.belsavik.justride.sdk.models.ticket_activation.TicketActivationRecord;

import org.json.JSONException;
import org.json.JSONObject;

public class TicketActivationRecordListConverter extends
                                                 BaseConverter<TicketActivationRecordList> {
    
    /**
     * Synthetic key that exists only inside this converter and never appears in the input or
     * output text.
     */
    private static final String ROOT_KEY = "root";
    
    TicketActivationRecordListConverter(final JsonConverter converter) {
        super(converter, TicketActivationRecordList.class);
    }
    
    @Override
    protected TicketActivationRecordList convertJSONObjectToModel(final JSONObject jsonObject) throws
            JSONException {
        return new TicketActivationRecordList(getJSONArray(jsonObject, ROOT_KEY, TicketActivationRecord.class));
    }
    
    @Override
    protected JSONObject convertModelToJSONObject(final TicketActivationRecordList model) throws JSONException {
        final JSONObject jsonObject = new JSONObject();
        
        putJSONArray(jsonObject, ROOT_KEY, model);
        
        return jsonObject;
    }
    
    @Override
    public TicketActivationRecordList convert(final String json) throws JSONException {
        // For example, "[{...}]" becomes "{ root : [{...}] }" before parsing; org.json accepts the
        // unquoted key.
        return convertJSONObjectToModel(new JSONObject("{ " + ROOT_KEY + " : " + json + " }"));
    }
    
    @Override
    public String convert(final TicketActivationRecordList model) throws JSONException {
        // Strips the wrapper again, so the output is just the array text, matching the input
        // format of the other convert method.
        return convertModelToJSONObject(model).getJSONArray(ROOT_KEY).toString();
    }
}
