package android.support.v7.h;

interface g<T> {
    g.b<T> a(g.b<T> callback);

    g.a<T> a(g.a<T> callback);

    interface a<T> {
        void a(int generation);

        void a(int startPos, int endPos, int scrollHint, int itemCount, int prevItemCount);

        void a(int generation, int position);

        void a(h.a<T> tile);
    }

    interface b<T> {
        void a(int generation, int itemCount);

        void a(int generation, h.a<T> tile);

        void b(int generation, int position);
    }
}
