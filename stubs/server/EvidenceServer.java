// Stand-in for the evidence server, which can't be had here: a small HTTP server on the JDK alone
// that answers the app's four requests from evidence-data.txt beside it, computing each answer.
// Start from the project's root: java stubs/server/EvidenceServer.java [port] [data file]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EvidenceServer {

	/** The records of each kind, each a map from field name to text, in file order. */
	static final Map<String, List<Map<String, String>>> records = new HashMap<>();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		load(args.length > 1 ? args[1] : "stubs/server/evidence-data.txt");
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/symptoms", new Handler() {
			String answer(String query, String body) {
				return search(param(query, "search"));
			}
		});
		server.createContext("/addsymptoms", new Handler() {
			String answer(String query, String body) {
				return additionalSymptoms(number(body, "SymptomID"));
			}
		});
		server.createContext("/diagnosis", new Handler() {
			String answer(String query, String body) {
				return diagnosis(body);
			}
		});
		server.createContext("/data", new Handler() {
			String answer(String query, String body) {
				return data(param(query, "code"));
			}
		});
		server.start();
		System.out.println("Evidence server on http://localhost:" + port);
	}

	static void load(String file) throws IOException {
		Map<String, String[]> fields = new HashMap<>();
		for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] parts = line.split("\\|", -1);
			if (parts[0].startsWith("@")) {
				fields.put(parts[0].substring(1), parts);
				records.put(parts[0].substring(1), new ArrayList<Map<String, String>>());
				continue;
			}
			String[] names = fields.get(parts[0]);
			Map<String, String> record = new LinkedHashMap<>();
			for (int i = 1; i < names.length; i++) {
				record.put(names[i], parts[i]);
			}
			records.get(parts[0]).add(record);
		}
	}

	abstract static class Handler implements HttpHandler {
		abstract String answer(String query, String body);

		public void handle(HttpExchange exchange) throws IOException {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] answer;
			int status = 200;
			try {
				answer = answer(exchange.getRequestURI().getRawQuery(), body).getBytes(StandardCharsets.UTF_8);
			} catch (RuntimeException e) {
				status = 400;
				answer = ("Bad request: " + e.getMessage()).getBytes(StandardCharsets.UTF_8);
			}
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(status, answer.length);
			OutputStream out = exchange.getResponseBody();
			out.write(answer);
			out.close();
		}
	}

	/** Symptoms whose name holds the text, case and spaces aside, as name -> ID; [] for none. */
	static String search(String text) {
		String wanted = text.replace(" ", "").toLowerCase(Locale.ROOT);
		StringBuilder json = new StringBuilder();
		for (Map<String, String> symptom : records.get("symptom")) {
			if (symptom.get("Name").replace(" ", "").toLowerCase(Locale.ROOT).contains(wanted)) {
				json.append(json.length() == 0 ? "{" : ",").append(quote(symptom.get("Name"))).append(':').append(symptom.get("ID"));
			}
		}
		return json.length() == 0 ? "[]" : json.append('}').toString();
	}

	/**
	 * The symptoms of the diseases that have the main symptom, less the main symptom, ordered by
	 * relevance: the sum of their frequencies over those diseases, highest first as Order 1.
	 */
	static String additionalSymptoms(int mainSymptom) {
		List<String> ids = additionalSymptomIds(mainSymptom);
		StringBuilder json = new StringBuilder("{\"AddSymptoms\":[");
		for (int i = 0; i < ids.size(); i++) {
			Map<String, String> symptom = find("symptom", "ID", ids.get(i));
			json.append(i == 0 ? "{" : ",{").append("\"Name\":").append(quote(symptom.get("Name")))
					.append(",\"ID\":").append(symptom.get("ID")).append(",\"General\":").append(symptom.get("General"))
					.append(",\"Order\":").append(i + 1).append('}');
		}
		return json.append("]}").toString();
	}

	static List<String> additionalSymptomIds(int mainSymptom) {
		final Map<String, Double> relevance = new HashMap<>();
		for (Map<String, String> disease : diseasesWith(mainSymptom)) {
			for (Map<String, String> has : symptomRows(disease, Integer.toString(mainSymptom))) {
				Double sum = relevance.get(has.get("Symptom"));
				relevance.put(has.get("Symptom"), (sum == null ? 0 : sum) + percent(has.get("Percentage")));
			}
		}
		List<String> ids = new ArrayList<>(relevance.keySet());
		Collections.sort(ids, new Comparator<String>() {
			public int compare(String a, String b) {
				int byRelevance = Double.compare(relevance.get(b), relevance.get(a));
				return byRelevance != 0 ? byRelevance : Integer.compare(Integer.parseInt(a), Integer.parseInt(b));
			}
		});
		return ids;
	}

	/**
	 * Ranks the diseases that have the main symptom. Each scores its prevalence for the sex (moved
	 * between its lowest and highest prevalence by the age, for an age-related disease) times the
	 * frequency of each symptom marked present and one less it for each marked absent; the scores
	 * are normalised over the diseases.
	 */
	static String diagnosis(String body) {
		int mainSymptom = number(body, "SymptomID");
		String sex = number(body, "Sex") == 2 ? "Male" : "Female";
		Matcher ageMatcher = Pattern.compile("\"Age\"\\s*:\\s*\"?(\\d+)").matcher(body);
		Integer age = ageMatcher.find() ? Integer.valueOf(ageMatcher.group(1)) : null;
		Map<String, Boolean> marked = new HashMap<>();
		Matcher symptoms = Pattern.compile("\"Symptoms\"\\s*:\\s*\\{([^}]*)\\}").matcher(body);
		if (symptoms.find()) {
			Matcher entry = Pattern.compile("\"(\\d+)\"\\s*:\\s*(true|false)").matcher(symptoms.group(1));
			while (entry.find()) {
				marked.put(entry.group(1), Boolean.valueOf(entry.group(2)));
			}
		}

		List<Map<String, String>> diseases = diseasesWith(mainSymptom);
		final Map<Map<String, String>, Double> scores = new HashMap<>();
		double total = 0;
		for (Map<String, String> disease : diseases) {
			double score = prevalence(disease, sex, age);
			for (Map.Entry<String, Boolean> symptom : marked.entrySet()) {
				double frequency = frequency(disease.get("ICD10"), symptom.getKey());
				score *= symptom.getValue() ? frequency : 1 - frequency;
			}
			scores.put(disease, score);
			total += score;
		}
		Collections.sort(diseases, new Comparator<Map<String, String>>() {
			public int compare(Map<String, String> a, Map<String, String> b) {
				return Double.compare(scores.get(b), scores.get(a));
			}
		});

		List<String> additional = additionalSymptomIds(mainSymptom);
		StringBuilder json = new StringBuilder("{\"Reliability\":")
				.append(quote(share(answered(additional, marked), additional.size())))
				.append(",\"DiseasesCount\":").append(quote(Integer.toString(diseases.size()))).append(",\"Diseases\":[");
		for (int i = 0; i < diseases.size(); i++) {
			Map<String, String> disease = diseases.get(i);
			List<String> own = new ArrayList<>();
			for (Map<String, String> has : symptomRows(disease, Integer.toString(mainSymptom))) {
				own.add(has.get("Symptom"));
			}
			json.append(i == 0 ? "{" : ",{").append("\"ID\":").append(disease.get("ID"))
					.append(",\"Code\":").append(quote(disease.get("ICD10")))
					.append(",\"Name\":").append(quote(disease.get("Name")))
					.append(",\"Probability\":").append(quote(Math.round(total > 0 ? 100 * scores.get(disease) / total : 0) + "%"))
					.append(",\"Reliability\":").append(quote(share(answered(own, marked), own.size())))
					.append(",\"DeathRate\":").append(quote(disease.get("DeathRate")))
					.append(",\"Treatments\":[");
			String separator = "";
			for (Map<String, String> treatment : records.get("treatment")) {
				if (treatment.get("Disease").equals(disease.get("ICD10"))) {
					json.append(separator).append("{\"Name\":").append(quote(treatment.get("Name")))
							.append(",\"Description\":").append(quote(treatment.get("Description")))
							.append(",\"Source\":").append(quote(treatment.get("Source")))
							.append(",\"SourceClean\":").append(quote(treatment.get("SourceClean"))).append('}');
					separator = ",";
				}
			}
			json.append("]}");
		}
		return json.append("]}").toString();
	}

	/**
	 * The data and symptom rows of a code; [] for an unknown code. Without symptoms asked, the
	 * probability is the disease's share of all the diseases' prevalence, and its reliability 0%.
	 */
	static String data(String code) {
		Map<String, String> disease = find("disease", "ICD10", code);
		if (disease == null) {
			return "[]";
		}
		double all = 0;
		for (Map<String, String> other : records.get("disease")) {
			all += prevalence(other, "Female", null) + prevalence(other, "Male", null);
		}
		StringBuilder json = new StringBuilder("{\"Disease\":{");
		for (Map.Entry<String, String> field : disease.entrySet()) {
			json.append(quote(field.getKey())).append(':').append(quote(field.getValue())).append(',');
		}
		json.append("\"Probability\":").append(quote(Math.round(100 * (prevalence(disease, "Female", null) + prevalence(disease, "Male", null)) / all) + "%"))
				.append(",\"Reliability\":\"0%\"},\"Symptoms\":[");
		String separator = "";
		for (Map<String, String> has : symptomRows(disease, null)) {
			json.append(separator).append("{\"Name\":").append(quote(find("symptom", "ID", has.get("Symptom")).get("Name")))
					.append(",\"Percentage\":").append(quote(has.get("Percentage")))
					.append(",\"Source\":").append(quote(has.get("Source")))
					.append(",\"Url\":").append(quote(has.get("Url"))).append('}');
			separator = ",";
		}
		return json.append("]}").toString();
	}

	/** The frequency rows of the disease, less the one of the symptom with ID except, if any. */
	static List<Map<String, String>> symptomRows(Map<String, String> disease, String except) {
		List<Map<String, String>> rows = new ArrayList<>();
		for (Map<String, String> has : records.get("has")) {
			if (has.get("Disease").equals(disease.get("ICD10")) && !has.get("Symptom").equals(except)) {
				rows.add(has);
			}
		}
		return rows;
	}

	static List<Map<String, String>> diseasesWith(int symptom) {
		List<Map<String, String>> diseases = new ArrayList<>();
		for (Map<String, String> has : records.get("has")) {
			if (has.get("Symptom").equals(Integer.toString(symptom))) {
				diseases.add(find("disease", "ICD10", has.get("Disease")));
			}
		}
		return diseases;
	}

	/** The prevalence for the sex; for an age-related disease with an age, moved along the ages. */
	static double prevalence(Map<String, String> disease, String sex, Integer age) {
		if (age == null || !Boolean.parseBoolean(disease.get("AgeRelated"))) {
			return percent(disease.get(sex + "Prevalence"));
		}
		double lowestAge = Double.parseDouble(disease.get("Lowest" + sex + "Age"));
		double highestAge = Double.parseDouble(disease.get("Highest" + sex + "Age"));
		double lowest = percent(disease.get("Lowest" + sex + "Prevalence"));
		double highest = percent(disease.get("Highest" + sex + "Prevalence"));
		double where = Math.max(0, Math.min(1, (age - lowestAge) / (highestAge - lowestAge)));
		return lowest + (highest - lowest) * where;
	}

	/** How often the disease shows the symptom, 0 to 1; a small floor where it has no such figure. */
	static double frequency(String code, String symptom) {
		for (Map<String, String> has : records.get("has")) {
			if (has.get("Disease").equals(code) && has.get("Symptom").equals(symptom)) {
				return percent(has.get("Percentage"));
			}
		}
		return 0.02;
	}

	static int answered(List<String> symptoms, Map<String, Boolean> marked) {
		int answered = 0;
		for (String symptom : symptoms) {
			if (marked.containsKey(symptom)) {
				answered++;
			}
		}
		return answered;
	}

	static String share(int part, int whole) {
		return (whole == 0 ? 0 : Math.round(100.0 * part / whole)) + "%";
	}

	static Map<String, String> find(String kind, String field, String value) {
		for (Map<String, String> record : records.get(kind)) {
			if (record.get(field).equalsIgnoreCase(value)) {
				return record;
			}
		}
		return null;
	}

	/** "7,5%" as 0.075. */
	static double percent(String text) {
		return Double.parseDouble(text.replace("%", "").replace(',', '.')) / 100;
	}

	static String param(String query, String name) {
		for (String pair : query == null ? new String[0] : query.split("&")) {
			if (pair.startsWith(name + "=")) {
				return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
			}
		}
		throw new IllegalArgumentException("no " + name);
	}

	static int number(String body, String name) {
		Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"?(\\d+)").matcher(body);
		if (!m.find()) {
			throw new IllegalArgumentException("no " + name);
		}
		return Integer.parseInt(m.group(1));
	}

	static String quote(String text) {
		StringBuilder json = new StringBuilder("\"");
		for (char c : text.toCharArray()) {
			if (c == '"' || c == '\\') {
				json.append('\\').append(c);
			} else if (c < 0x20) {
				json.append(String.format("\\u%04x", (int) c));
			} else {
				json.append(c);
			}
		}
		return json.append('"').toString();
	}
}
