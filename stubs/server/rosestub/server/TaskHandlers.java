// Part of the backend stand-in for tests and local runs (not the real server): the flower tasks.
package rosestub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** jzy067 (the tasks of data/tasks.json, each with its app to download), jzy068 (flowers for an installed task app). */
public class TaskHandlers {

	static void register(Map<String, Handler> handlers, RoseServer server) {
		final JsonArray tasks = RoseServer.GSON.fromJson(new InputStreamReader(
				TaskHandlers.class.getResourceAsStream("data/tasks.json"), StandardCharsets.UTF_8), JsonArray.class);
		handlers.put("jzy067", call -> call.page(items(tasks, server)));
		handlers.put("jzy068", call -> installSuccess(call, tasks));
	}

	/** The IntegralItems the app lists; download_url is where the stand-in serves the task's app. */
	private static List<JsonObject> items(JsonArray tasks, RoseServer server) {
		List<JsonObject> items = new ArrayList<JsonObject>();
		for (JsonElement e : tasks) {
			JsonObject item = e.getAsJsonObject().deepCopy();
			item.addProperty("download_url", server.fileUrl(item.remove("apk").getAsString()));
			items.add(item);
		}
		return items;
	}

	/** Adds the task's flowers to the user once per task; answers the user's new count. */
	static Object installSuccess(Call call, JsonArray tasks) throws Call.Failure {
		Store.UserRecord u = call.me();
		String objectId = call.need("object_id");
		for (JsonElement e : tasks) {
			JsonObject task = e.getAsJsonObject();
			if (objectId.equals(task.get("object_id").getAsString())) {
				if (!call.store.rewardTask(u.id, objectId)) {
					throw Call.refuse("该任务的鲜花已经领过了");
				}
				u.roseNumber += task.get("rose_number").getAsInt();
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("rose_number", u.roseNumber);
				return m;
			}
		}
		throw Call.refuse("任务不存在");
	}
}
