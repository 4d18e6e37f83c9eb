/*
 * Gson deserializer for Response that reads success and code first and turns a failed reply into
 * an APIException carrying the code, message and a plainly parsed Response. Successful replies are
 * parsed by a separate default Gson against the full requested type, so the generic value gets its
 * real class without the context calling back into this adapter.
 */
package com.rensara.sky.retrofit;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.rensara.sky.exception.APIException;
import com.rensara.sky.response.Response;

import java.lang.reflect.Type;

public class ResponseAdapter implements JsonDeserializer<Response> {

    private Gson defaultGson;

    public ResponseAdapter() {
        defaultGson = new Gson();
    }

    @Override
    public Response deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonObject = json.getAsJsonObject();
        JsonElement successJsonElement = jsonObject.get("success");
        JsonElement codeJsonElement = jsonObject.get("code");

        // Both fields must be present, even on success: a missing field yields null here and the
        // getAs call throws.
        boolean success = successJsonElement.getAsBoolean();
        int code = codeJsonElement.getAsInt();
        if (!success) {
            Response response = defaultGson.fromJson(json, Response.class);
            String message = response.message;
            throw new APIException(code, message, response);
        }
        Object object = defaultGson.fromJson(json, typeOfT);
        return (Response) object;
    }
}
