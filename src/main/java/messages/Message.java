package messages;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * A message between the server and its clients, sent as one JSON object on one line.
 * The object's "type" names the message class in this package, so that fromJSON
 * gives back the same subclass.
 */
public abstract class Message {

    private static final Gson gson = new Gson();

    /**
     * @return The message that the JSON text holds, or null when it holds no known message.
     */
    public static Message fromJSON(String json) {
        try {
            JsonObject object = JsonParser.parseString(json).getAsJsonObject();
            String type = object.get("type").getAsString();
            Class<? extends Message> messageClass = Class.forName("messages." + type, false, Message.class.getClassLoader()).asSubclass(Message.class);
            return gson.fromJson(object, messageClass);
        } catch (Exception e) {
            System.err.println(e);
            e.printStackTrace();
            return null;
        }
    }

    public String toJSON() {
        JsonObject object = gson.toJsonTree(this).getAsJsonObject();
        object.addProperty("type", this.getClass().getSimpleName());
        return gson.toJson(object);
    }

    @Override
    public String toString() {
        return toJSON();
    }
}
