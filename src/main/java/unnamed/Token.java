/*
 * An expression token whose constructor maps exact operator text to a type code: 1 to 4 for + - *
 * /, 5 to 10 for > < = >= <= <>, 11 for !, 12 for &, 13 for |, 14 and 15 for the parentheses, and
 * 0 for any other text. The two predicates then test ranges of that code.
 */
package unnamed;

public final class Token extends Node {

    public byte type = 0;
    private String text = null;

    public Token(String text) {
        this.text = text;
        // Matching is exact, so text with spaces such as " +" gets type 0; null text throws
        // NullPointerException at this first equals.
        if (text.equals("+")) {
            this.type = 1;
            return;
        }
        if (text.equals("-")) {
            this.type = 2;
            return;
        }
        if (text.equals("*")) {
            this.type = 3;
            return;
        }
        if (text.equals("/")) {
            this.type = 4;
            return;
        }
        if (text.equals(">")) {
            this.type = 5;
            return;
        }
        if (text.equals("<")) {
            this.type = 6;
            return;
        }
        if (text.equals("=")) {
            this.type = 7;
            return;
        }
        if (text.equals(">=")) {
            this.type = 8;
            return;
        }
        if (text.equals("<=")) {
            this.type = 9;
            return;
        }
        if (text.equals("<>")) {
            this.type = 10;
            return;
        }
        if (text.equals("!")) {
            this.type = 11;
            return;
        }
        if (text.equals("(")) {
            this.type = 14;
            return;
        }
        if (text.equals(")")) {
            this.type = 15;
            return;
        }
        if (text.equals("&")) {
            this.type = 12;
            return;
        }
        if (text.equals("|")) {
            this.type = 13;
            return;
        }
        this.type = 0;
    }

    public final String getText() {
        return this.text;
    }

    public final boolean isRelational() {
        byte kind = this.type;
        // True for codes 5 to 13: the six comparisons plus !, & and |.
        if (kind != 5 && kind != 6 && kind != 7 && kind != 8 && kind != 9 && kind != 10 && kind != 11 && kind != 12 && kind != 13) {
            return false;
        }
        return true;
    }

    public final boolean isComparison() {
        byte kind = this.type;
        // True only for the six comparison codes 5 to 10.
        if (kind != 5 && kind != 6 && kind != 7 && kind != 8 && kind != 9 && kind != 10) {
            return false;
        }
        return true;
    }
}
