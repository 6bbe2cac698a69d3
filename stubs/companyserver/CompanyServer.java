package companyserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the company's tally server, which can't be had here: a plain HTTP server on
 * 127.0.0.1 (a free port) that answers the app's JSON POSTs to /login, /VesselList, /VoyageInfo,
 * /Download and /Sync from the data file beside it (data.json), each answer under "d". The tests
 * and the start run it in their own process and point the app's SERVER setting at getAddress().
 */
public class CompanyServer {
    private static final String[] REFERENCES = {"PORT", "CYD", "EQUIPMENT", "TYPE_SIZE", "LOAD_STATUS", "CONDITION", "DAMAGE_LEVEL", "OPERATOR"};
    private static final String[] LISTS = {"LOADING_LIST", "DISCHARGE_LIST", "TRANSHIPMENT_LIST"};

    private final JSONObject data;
    private final HttpServer server;
    private final Map<String, JSONObject> sessions = new ConcurrentHashMap<>();

    public CompanyServer(String dataFile) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The upload received for a session id that Download issued, or null before its Sync. */
    public JSONObject getUpload(String session) {
        return sessions.get(session).optJSONObject("upload");
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            answer = answer(exchange.getRequestURI().getPath().substring(1), request);
            if (answer == null) {
                status = 404;
                answer = "Unknown call " + exchange.getRequestURI().getPath();
            }
        } catch (JSONException e) {
            status = 400;
            answer = "Bad request: " + e.getMessage();
        }
        byte[] body;
        try {
            body = new JSONObject().put(status == 200 ? "d" : "Message", answer).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object answer(String name, JSONObject request) throws JSONException {
        switch (name) {
            case "login": return login(request.optString("username"), request.optString("password"));
            case "VesselList": return vesselList(request.optString("port"), request.optString("cyd"));
            case "VoyageInfo": return voyageInfo(request.optString("vessel"), request.optString("port"), request.optString("cyd"));
            case "Download": return download(request.optString("vessel"), request.optString("port"), request.optString("cyd"));
            case "Sync": return sync(request.optString("session"), request.optString("user"), request.optString("data"));
            default: return null;
        }
    }

    private static JSONObject result(boolean isSuccess, String errorMessage, JSONObject value) throws JSONException {
        return new JSONObject().put("IsSuccess", isSuccess).put("ErrorMessage", errorMessage).put("Value", value == null ? JSONObject.NULL : value);
    }

    private JSONObject login(String username, String password) throws JSONException {
        if (username.isEmpty())
            return result(false, "Username is required", null);
        JSONArray users = data.getJSONArray("USER");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (user.getString("USR_LOGIN").equalsIgnoreCase(username) && user.getString("USR_PASSWORD").equals(password)) {
                return result(true, "", new JSONObject()
                        .put("LoginName", user.getString("USR_LOGIN"))
                        .put("Name", user.getString("USR_NAME"))
                        .put("PortCode", user.getString("USR_PORT"))
                        .put("LocationCode", user.getString("USR_CYD")));
            }
        }
        return result(false, "Invalid username or password", null);
    }

    /** The rows that belong to the port and container yard, as the rows' two keys name them. */
    private static JSONArray at(JSONArray rows, String portKey, String cydKey, String port, String cyd) throws JSONException {
        JSONArray result = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (row.getString(portKey).equals(port) && row.getString(cydKey).equals(cyd))
                result.put(row);
        }
        return result;
    }

    private JSONObject findVessel(String code, String port, String cyd) throws JSONException {
        JSONArray vessels = at(data.getJSONArray("VESSEL"), "PORT", "CYD", port, cyd);
        for (int i = 0; i < vessels.length(); i++) {
            if (vessels.getJSONObject(i).getString("CODE").equals(code))
                return vessels.getJSONObject(i);
        }
        return null;
    }

    private JSONArray vesselList(String port, String cyd) throws JSONException {
        JSONArray result = new JSONArray();
        JSONArray vessels = at(data.getJSONArray("VESSEL"), "PORT", "CYD", port, cyd);
        for (int i = 0; i < vessels.length(); i++) {
            JSONObject vessel = vessels.getJSONObject(i);
            result.put(new JSONObject().put("VALUE", vessel.getString("CODE"))
                    .put("DISPLAY", "[" + vessel.getString("CODE") + "] " + vessel.getString("NAME")));
        }
        return result;
    }

    private JSONObject voyageInfo(String code, String port, String cyd) throws JSONException {
        JSONObject vessel = findVessel(code, port, cyd);
        if (vessel == null)
            return result(false, "Vessel " + code + " does not call at " + port + " / " + cyd, null);
        return result(true, "", new JSONObject()
                .put("VOYAGE_BONGKAR", vessel.getString("VOYAGE_BONGKAR"))
                .put("VOYAGE_MUAT", vessel.getString("VOYAGE_MUAT")));
    }

    private JSONObject download(String code, String port, String cyd) throws JSONException {
        JSONObject vessel = findVessel(code, port, cyd);
        if (vessel == null)
            return result(false, "Vessel " + code + " does not call at " + port + " / " + cyd, null);

        String session = UUID.randomUUID().toString();
        JSONObject d = new JSONObject().put("SESSIONID", session).put("SETTING", data.getString("SETTING"));

        d.put("USER", at(data.getJSONArray("USER"), "USR_PORT", "USR_CYD", port, cyd));

        for (String reference : REFERENCES)
            d.put(reference, data.getJSONArray(reference));
        JSONArray vessels = new JSONArray();
        JSONArray allVessels = data.getJSONArray("VESSEL");
        for (int i = 0; i < allVessels.length(); i++) {
            JSONObject v = allVessels.getJSONObject(i);
            vessels.put(new JSONObject().put("REFF_ID", "VESSEL-" + v.getString("CODE")).put("REFF_TYPE", "VESSEL")
                    .put("REFF_CODE", v.getString("CODE")).put("REFF_NAME", v.getString("NAME")));
        }
        d.put("VESSEL", vessels);

        // CELLS holds, per block, the values of each cell type: {"INHOLE": {"BAY": ["01", ...], ...}}
        for (String block : new String[]{"INHOLE", "ONDECK"}) {
            for (String cellType : new String[]{"BAY", "ROW", "TIER"}) {
                JSONArray values = vessel.getJSONObject("CELLS").getJSONObject(block).getJSONArray(cellType);
                JSONArray cells = new JSONArray();
                for (int i = 0; i < values.length(); i++)
                    cells.put(new JSONObject().put("VSC_ID", session + "-" + block + "-" + cellType + "-" + i)
                            .put("VSC_VESSEL_BLOCK_TYPE", block).put("VSC_VESSEL_CELL_TYPE", cellType)
                            .put("VSC_VESSEL_CELL_VALUE", values.getString(i)));
                d.put("CELL_" + block + "_" + cellType, cells);
            }
        }

        d.put("VOYAGE_BERTHING", at(vessel.getJSONArray("VOYAGE_BERTHING"), "VOB_PORT", "VOB_CYD", port, cyd));

        for (String list : LISTS)
            d.put(list, vessel.getJSONArray(list));

        sessions.put(session, new JSONObject());
        return d;
    }

    private JSONObject sync(String session, String user, String upload) throws JSONException {
        JSONObject issued = sessions.get(session);
        if (issued == null)
            return result(false, "Unknown session " + session, null);
        JSONObject received;
        try {
            received = new JSONObject(upload);
        } catch (JSONException e) {
            return result(false, "Upload is not JSON: " + e.getMessage(), null);
        }
        issued.put("user", user).put("upload", received);
        return result(true, "", null);
    }
}
