package converter.gson;

import com.google.gson.JsonIOException;

import java.io.IOException;

import k.d.e.e;
import k.d.e.q_2;
import k.d.e.v.a_2;
import k.d.e.v.b;

import q.h0;

import u.h;

public final class GsonResponseBodyConverter<T> implements h<h0, T> {
  public final e gson;
  public final q_2<T> adapter;

  public GsonResponseBodyConverter(e gson, q_2<T> adapter) {
    this.gson = gson;
    this.adapter = adapter;
  }

  @Override public T a(h0 value) throws IOException {
    a_2 jsonReader = gson.p(value.a());
    try {
      T result = adapter.b(jsonReader);
      // Anything left after the first JSON value is treated as an error rather than silently
      // dropped.
      if (jsonReader.a0() != b.END_DOCUMENT) {
        throw new JsonIOException("JSON document was not fully consumed.");
      }
      return result;
    } finally {
      value.close();
    }
  }
}
