/*
 * Base for operators that sit between an upstream Disposable and a downstream ValueObserver,
 * handing itself downstream as both the Disposable and a FusionQueue of results. onSubscribe
 * stores the upstream and, when the upstream is also a FusionQueue, keeps it as the queue to fuse
 * with. Once isReady allows, it passes itself downstream and then runs onStart. The done flag lets
 * only the first terminal signal through: later errors go to SchedulerPlugins and later
 * completions are dropped.
 */
package weltania.stopapp;

/**
 *
 * 订阅者基类,实现{@link ValueObserver}和{@link FusionQueue},
 * 如果除过有{@link Disposable}还需要在订阅开始后做些其它工作,可以重写{@link #onStart()}
 *
 */
public abstract class AbstractSubscriber<T, R> implements ValueObserver<T>, FusionQueue<R> {

    public final ValueObserver<? super R> downstream;

    public Disposable upstream;

    public FusionQueue<T> queue;
    public boolean done;
    public int fusionMode;

    public AbstractSubscriber(ValueObserver<? super R> downstream) {
        this.downstream = downstream;
    }

    @Override
    public final void onSubscribe(Disposable upstream) {
        // Nothing is stored or signalled downstream unless DisposableChecks.validate accepts the
        // new upstream against the one already held.
        if (DisposableChecks.validate(this.upstream, upstream)) {
            this.upstream = upstream;
            if (upstream instanceof FusionQueue) {
                this.queue = (FusionQueue<T>) upstream;
            }
            // When isReady returns false, this method neither subscribes the downstream nor calls
            // onStart.
            if (isReady()) {
                downstream.onSubscribe(this);
                // onStart runs only after the downstream already holds this subscriber.
                onStart();
            }
        }
    }

    /**
     * 是否准备好接下来的工作,用于需要初始化{@link #queue}的操作
     * 返回true代表接下来的操作可以开始,否则不该开始
     */
    public boolean isReady() {
        return true;
    }

    /**
     * 订阅开始后,有时候不仅要关注{@link Disposable#dispose()}时的工作,还要在订阅开始后做些工作
     */
    public void onStart() {

    }

    @Override
    public void onError(Throwable t) {
        if (done) {
            SchedulerPlugins.onError(t);
            return;
        }
        done = true;
        downstream.onError(t);
    }

    @Override
    public void onComplete() {
        if (done) {
            return;
        }
        done = true;
        downstream.onComplete();
    }

    @Override
    public void dispose() {
        upstream.dispose();
    }

    /**
     * 出现异常时,要执行清理,这个可以由子类调用
     */
    public final void fail(Throwable ex) {
        // If throwIfFatal throws, the upstream is not disposed and onError is never reached.
        ErrorHandler.throwIfFatal(ex);
        upstream.dispose();
        onError(ex);
    }

    /**
     * 建立融合操作,如果上游不是{@link FusionQueue}或请求带有边界标志(4),就不建立融合.
     */
    public final int establishFusion(int mode) {
        Fuseable<T> qs = this.queue;
        // Mode bit 4 is the boundary flag, so mode 3 (3 & 4 == 0) is forwarded upstream while mode
        // 6 (6 & 4 == 4) returns 0 at once, as does any mode when there is no upstream queue.
        if (qs != null && (mode & 4) == 0) {
            int m = qs.requestFusion(mode);
            // A zero reply from upstream leaves fusionMode at its previous value.
            if (m != 0) {
                this.fusionMode = m;
            }
            return m;
        }
        return 0;
    }

    @Override
    public final boolean offer(R r) {
        throw new UnsupportedOperationException("Should not be called!");
    }

    @Override
    public void clear() {
        queue.clear();
    }

    @Override
    public boolean isEmpty() {
        return queue.isEmpty();
    }
}
