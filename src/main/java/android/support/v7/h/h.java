package android.support.v7.h;

class h<T> {

    static class a<T> {
    }
}
