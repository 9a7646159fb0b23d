/*
 * Configures JSON encoding for the Firebase encoders API by keeping per-class object encoders and
 * value encoders, with String, Boolean and Date value encoders registered by default.
 * createEncoder returns a DataEncoder that writes a value through a JsonEncodingContext built from
 * those maps, the fallback encoder and the indent flag. Setup calls return this so they can be
 * chained.
 */
package json;

import com.google.firebase.encoders.DataEncoder;
import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.ValueEncoderContext;
import com.google.firebase.encoders.config.Configurator;
import com.google.firebase.encoders.config.EncoderConfig;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class JsonDataEncoder implements EncoderConfig {
  /**
   * Default fallback: throws EncodingException naming the value's class.
   */
  private static final ObjectEncoder unknownTypeEncoder =
      (value, context) -> throwUnknownType(value, (ObjectEncoderContext) context);

  private static final ValueEncoder stringValueEncoder =
      (value, context) -> encodeString((String) value, (ValueEncoderContext) context);

  private static final ValueEncoder booleanValueEncoder =
      (value, context) -> encodeBoolean((Boolean) value, (ValueEncoderContext) context);

  private static final IsoDateEncoder dateValueEncoder =
      new IsoDateEncoder();

  private final Map objectEncoders;
  private final Map valueEncoders;
  private ObjectEncoder fallbackEncoder;
  private boolean indentOutput;

  public JsonDataEncoder() {
    this.objectEncoders = new HashMap<>();
    this.valueEncoders = new HashMap<>();
    this.fallbackEncoder = unknownTypeEncoder;
    // indentOutput starts false and changes only through setIndentOutput.
    this.indentOutput = false;

    registerValueEncoder(String.class, stringValueEncoder);
    registerValueEncoder(Boolean.class, booleanValueEncoder);
    registerValueEncoder(Date.class, dateValueEncoder);
  }

  public static void encodeBoolean(Boolean value, ValueEncoderContext context) throws IOException {
    context.add(value);
  }

  public static void throwUnknownType(Object value, ObjectEncoderContext encoderContext) {
    throw new EncodingException(
            "Couldn't find encoder for type " + value.getClass().getCanonicalName());
  }

  public static void encodeString(String value, ValueEncoderContext context) throws IOException {
    context.add(value);
  }

  public DataEncoder createEncoder() {
    return new DataEncoder() {
      @Override
      public void encode(Object obj, Writer writer) throws IOException {
        // Each encode call builds a new context from the fields as they are at that moment, writes
        // the top-level value and then calls finish.
        JsonEncodingContext ctx =
                new JsonEncodingContext(
                        writer, objectEncoders, valueEncoders, fallbackEncoder, indentOutput);
        ctx.writeValue(obj, false);
        ctx.finish();
      }

      @Override
      public String encode(Object obj) {
        // The string form writes into a StringWriter and ignores IOException, returning whatever
        // text had been written.
        StringWriter stringWriter = new StringWriter();
        try {
          encode(obj, stringWriter);
        } catch (IOException ignored) {
          // Do nothing.
        }
        return stringWriter.toString();
      }
    };
  }

  /**
   * Lets a Configurator register encoders on this instance, then returns it.
   */
  public JsonDataEncoder configure(Configurator configurator) {
    configurator.configure(this);
    return this;
  }

  public JsonDataEncoder setIndentOutput(boolean indentOutput) {
    this.indentOutput = indentOutput;
    return this;
  }

  @Override
  public JsonDataEncoder registerEncoder(Class clazz, ObjectEncoder encoder) {
    // A class lives in only one of the two maps: registering it as an object encoder drops any
    // value encoder for it, and registerValueEncoder does the reverse.
    objectEncoders.put(clazz, encoder);
    valueEncoders.remove(clazz);
   return this;
  }

  public JsonDataEncoder registerValueEncoder(Class clazz, ValueEncoder valueEncoder) {
    valueEncoders.put(clazz, valueEncoder);
    objectEncoders.remove(clazz);
    return this;
  }

  private static final class IsoDateEncoder implements ValueEncoder {
    private static final DateFormat formatter;

    static {
      // Formats in UTC with milliseconds, e.g. new Date(0) becomes 1970-01-01T00:00:00.000Z; the
      // static formatter is shared by every instance.
      formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
      formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public void encode(Object obj, Object context) throws IOException {
      encodeDate((Date) obj, (ValueEncoderContext) context);
    }

    public void encodeDate(Date date, ValueEncoderContext valueEncoderContext)throws IOException {
      valueEncoderContext.add(formatter.format(date));
    }
  }
}
