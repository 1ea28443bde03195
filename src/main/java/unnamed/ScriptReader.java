/*
 * Reads a numbered script resource one line at a time. Each line is split at ":" into a speaker
 * and a comma-separated list of choices, and callers call readLine while hasMoreLines holds, then
 * close.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ScriptReader {

    /**
     * For example, id 3 opens /res/film/script3.txt.
     */
    public ScriptReader(int id){
        file = getClass().getResourceAsStream("/res/film/script"+id+".txt");
        buffer = new ByteArrayOutputStream();
    }

    private InputStream file;
    private ByteArrayOutputStream buffer;
    public String speaker;
    public String[] choices;
    private int lastByte;
    public String line;

    public final void readLine() throws IOException{
        // a line ends at a carriage return (13) or at the end of the stream
        while ((lastByte = file.read()) != -1 && lastByte != 13)
            buffer.write(lastByte);
        byte[] bytes = buffer.toByteArray();
        buffer.reset();
        // trim drops the line feed that follows each carriage return in CRLF text, since that byte
        // starts the next line's bytes.
        line = new String(bytes, "UTF-8").trim();
        if (line.equals("")) {
            // An empty line leaves speaker and choices from the previous line.
            return;
        }
        Game2.log(line);
        parseLine();
    }

    public final boolean hasMoreLines() {
        // Also true before the first read, since lastByte starts at 0.
        return lastByte != -1;
    }

    private final void parseLine() {
        String[] parts = Constants.split(line, ":");
        // "Hero:yes,no" gives speaker Hero and choices yes and no, while a line without a colon
        // becomes the speaker with null choices.
        if (parts.length < 2){
            speaker = parts[0];
            choices = null;
            return;
        }
        speaker = parts[0];
        choices = Constants.split(parts[1], ",");
    }

    public final void close() {
        try {
            file.close();
            buffer.close();
        } catch (IOException didntCare) {
            didntCare.printStackTrace();
        }
    }
    
}
