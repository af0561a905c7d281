/*
 * Indents JSON text in one pass over its characters. It adds a line break after each opening
 * bracket and comma and one before each closing bracket, then repeats the indent once per nesting
 * level. Characters inside string literals are copied unchanged; for example {"a":1} becomes "{",
 * an indented "a":1 line, and "}" on its own line.
 */
package com.dorlanor.util;

/**
 * 把JSON文本按层级缩进，便于在日志中阅读。
 */
public class JsonPrinter {

	public static String formatJson(String json, String indent) {
		if (json == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		int level = 0;
		boolean inString = false;
		for (int i = 0; i < json.length(); i++) {
			char c = json.charAt(i);
			// A quote preceded by a backslash counts as escaped and does not toggle the string
			// state. A closing quote toggles the state off, then the default case appends it.
			if (c == '"' && (i == 0 || json.charAt(i - 1) != '\\')) {
				inString = !inString;
			}
			if (inString) {
				sb.append(c);
				continue;
			}
			switch (c) {
			case '{':
			case '[':
				sb.append(c).append('\n');
				appendIndent(sb, ++level, indent);
				break;
			case '}':
			case ']':
				sb.append('\n');
				appendIndent(sb, --level, indent);
				sb.append(c);
				break;
			case ',':
				sb.append(c).append('\n');
				appendIndent(sb, level, indent);
				break;
			default:
				sb.append(c);
				break;
			}
		}
		return sb.toString();
	}

	private static void appendIndent(StringBuilder sb, int level, String indent) {
		for (int i = 0; i < level; i++) {
			sb.append(indent);
		}
	}
}
