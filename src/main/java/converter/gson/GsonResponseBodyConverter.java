/*
 * Parses a Retrofit response body into one value with the given type adapter, reading the body's
 * character stream through Gson's JsonReader.
 */
package converter.gson;

import com.google.gson.JsonIOException;

import java.io.IOException;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public final class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
  public final Gson gson;
  public final TypeAdapter<T> adapter;

  public GsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
    this.gson = gson;
    this.adapter = adapter;
  }

  @Override public T convert(ResponseBody value) throws IOException {
    JsonReader jsonReader = gson.newJsonReader(value.charStream());
    try {
      T result = adapter.read(jsonReader);
      // Anything left after the first value, such as a second top-level value, is rejected rather
      // than ignored.
      if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
        throw new JsonIOException("JSON document was not fully consumed.");
      }
      return result;
    } finally {
      // The body is closed whether parsing succeeds or throws.
      value.close();
    }
  }
}
