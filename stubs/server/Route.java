// Stand-in for the app's server (its real server can't be had): one endpoint of the stand-in.
// handle gets the request's "json" form field as an object and the server's state, and answers
// the fields the app reads; PetServer adds "code" 0 and "codeMsg" when the answer lacks them.
package server;

import org.json.JSONObject;

public interface Route {

	JSONObject handle(JSONObject req, Store st) throws Exception;
}
