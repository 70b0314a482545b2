/*
 * Keeps one ev instance, obtained through ev.a() and passed a(true) once in the static
 * initializer, so every caller shares that instance.
 */
package com.evvivan.mapsofcoc2017.util;

import unnamed.ev;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class FirebaseHolder {
public static final FirebaseHolder.Companion Companion = new FirebaseHolder.Companion(null);
private static final ev database;

static {
ev firebaseDatabase = ev.a();
Intrinsics.checkExpressionValueIsNotNull(firebaseDatabase, "FirebaseDatabase.getInstance()");
database = firebaseDatabase;
database.a(true);
}

public static final ev getDatabase() {
return database;
}

public static final class Companion {
/**
 * Delegates to the static getter, so the companion and the static method return the same object.
 */
public final ev getDatabase() {
return FirebaseHolder.getDatabase();
}

private Companion() {
}

public Companion(DefaultConstructorMarker marker) {
this();
}

}
}
