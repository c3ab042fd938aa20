package app.text.builder.helper;

public class StringFormatter {

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    public static String concat(String text, int number) {
        return text + number;
    }
}
