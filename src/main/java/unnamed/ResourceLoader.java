package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Reads a UTF-8 table from the jar: one record a line, "key|field|field...", "#" comments and
 * empty lines skipped, "\n" in text turned into a line break. Tables list "count|N" and rows
 * keyed 0..N-1.
 */
public final class ResourceLoader implements ResourceLookup {
   private Hashtable records = new Hashtable();

   public static ResourceLoader load(String path) {
      ResourceLoader r = new ResourceLoader();
      try {
         InputStream in = ResourceLoader.class.getResourceAsStream(path);
         ByteArrayOutputStream bos = new ByteArrayOutputStream();
         byte[] buf = new byte[1024];
         int n;
         while((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
         }
         in.close();
         String[] lines = Constants.split(new String(bos.toByteArray(), "UTF-8"), "\n");
         for(int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            if(line.length() == 0 || line.charAt(0) == '#') {
               continue;
            }
            String[] f = Constants.split(line, "|");
            String[] fields = new String[f.length - 1];
            for(int j = 0; j < fields.length; j++) {
               fields[j] = unescape(f[j + 1]);
            }
            r.records.put(f[0], fields);
         }
      } catch(Exception e) {
         e.printStackTrace();
      }
      return r;
   }

   private static String unescape(String s) {
      StringBuffer sb = new StringBuffer();
      for(int i = 0; i < s.length(); i++) {
         if(s.charAt(i) == '\\' && i + 1 < s.length() && s.charAt(i + 1) == 'n') {
            sb.append('\n');
            i++;
         } else {
            sb.append(s.charAt(i));
         }
      }
      return sb.toString();
   }

   /** The fields after the key, or null. */
   public String[] loadLines(String key) {
      return (String[])records.get(key);
   }

   public void clear() {
      records.clear();
   }

   /** The first field of the record as a number, 0 when absent. */
   public int findIndex(String key) {
      String[] f = loadLines(key);
      return f == null ? 0 : Integer.parseInt(f[0]);
   }
}
