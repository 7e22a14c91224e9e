/*
 * Reads a list of StudyLog entries from a Parcel only when invoked. A caller can hold the read as
 * a no-argument function and run it at the right point in the stream.
 */
package com.pritevik.amigodata.bean;

import android.os.Parcel;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;
import java.util.List;

/** Reads the list of study logs from the parcel when invoked. */
final class StudyLogListReader extends Lambda implements Function0 {

  final Parcel parcel;

  public final ArrayList<StudyLog> readStudyLogs() {
    ArrayList list = new ArrayList();
    // readList fills the new list and uses StudyLog's class loader to rebuild each element.
    parcel.readList((List) list, StudyLog.class.getClassLoader());
    return list;
  }

  public Object invoke() {
    return readStudyLogs();
  }

  StudyLogListReader(Parcel source) {
    // Arity 0 matches Function0's no-argument invoke.
    super(0);
    parcel = source;
  }
}
