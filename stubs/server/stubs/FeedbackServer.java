package stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in (README, "Stand-ins"): small working replacement of the feedback server
 * (https://feedback.example/api/v1/feedback/cardscanner) that the feedback screen posts to. It reads the multipart
 * form (part JSONString: subject, content, sender; one part attachment per file, with its file name), keeps each
 * feedback and answers 200; a form without JSONString, or whose JSONString lacks one of the three, gets 400.
 */
public final class FeedbackServer {

    /** One feedback as it was sent; attachments by file name, in the order of the form. */
    public static final class Feedback {
        public final String subject;
        public final String content;
        public final String sender;
        public final Map<String, byte[]> attachments;

        Feedback(String subject, String content, String sender, Map<String, byte[]> attachments) {
            this.subject = subject;
            this.content = content;
            this.sender = sender;
            this.attachments = attachments;
        }
    }

    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

    private final List<Feedback> received = Collections.synchronizedList(new ArrayList<>());

    public static FeedbackServer register(StubServer server) {
        FeedbackServer feedback = new FeedbackServer();
        server.route("feedback.example", "/api/v1/feedback/cardscanner", exchange -> {
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            byte[] body = exchange.getRequestBody().readAllBytes();
            Feedback sent = "POST".equals(exchange.getRequestMethod()) ? parse(type, body) : null;
            if (sent == null) {
                StubServer.send(exchange, 400, "application/json", "{\"code\":400,\"message\":\"subject, content and sender are required\"}");
                return;
            }
            feedback.received.add(sent);
            StubServer.send(exchange, 200, "application/json", "{\"code\":200,\"message\":\"Feedback received\"}");
        });
        return feedback;
    }

    /** The feedbacks received so far. */
    public List<Feedback> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    private static Feedback parse(String type, byte[] body) {
        if (!type.startsWith("multipart/form-data") || !type.contains("boundary=")) {
            return null;
        }
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String json = null;
        Map<String, byte[]> attachments = new LinkedHashMap<>();
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = NAME.matcher(split < 0 ? "" : part.substring(0, split));
            if (!name.find()) {
                continue;
            }
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            Matcher file = FILE_NAME.matcher(part.substring(0, split));
            if (name.group(1).equals("JSONString")) {
                json = new String(bytes, StandardCharsets.UTF_8);
            } else if (name.group(1).equals("attachment") && file.find()) {
                attachments.put(file.group(1), bytes);
            }
        }
        if (json == null) {
            return null;
        }
        JsonObject fields;
        try {
            fields = JsonParser.parseString(json).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
        for (String field : new String[]{"subject", "content", "sender"}) {
            if (!fields.has(field) || fields.get(field).getAsString().isEmpty()) {
                return null;
            }
        }
        return new Feedback(fields.get("subject").getAsString(), fields.get("content").getAsString(),
                fields.get("sender").getAsString(), attachments);
    }
}
