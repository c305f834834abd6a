package converter.gson;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import k.d.e.e;
import k.d.e.q_2;
import k.d.e.v.c;

import q.a0;
import q.f0;

import r.f;

import u.h;

public final class GsonRequestBodyConverter<T> implements h<T, f0> {
  public static final a0 JSON_MEDIA_TYPE = a0.e("application/json; charset=UTF-8");
  public static final Charset UTF_8 = Charset.forName("UTF-8");

  public final e gson;
  public final q_2<T> adapter;

  public GsonRequestBodyConverter(e gson, q_2<T> adapter) {
    this.gson = gson;
    this.adapter = adapter;
  }

  @Override public f0 a(T value) throws IOException {
    f buffer = new f();
    // The writer encodes as UTF-8 so the body bytes agree with the charset declared in
    // JSON_MEDIA_TYPE.
    OutputStreamWriter writer = new OutputStreamWriter(buffer.W(), UTF_8);
    c jsonWriter = gson.q(writer);
    adapter.d(jsonWriter, value);
    // Runs before the buffer is read, so the body holds everything written; OutputStreamWriter
    // keeps encoded characters until it is flushed or closed.
    jsonWriter.close();
    return f0.create(JSON_MEDIA_TYPE, buffer.s0());
  }
}
