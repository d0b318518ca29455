package app.push.service;

public final class ServiceRegisterContinuation extends ic.c_2 {
    public Service L$0;
    public sg.g_2 L$1;
    public String L$2;

    public Object result;
    public final Service this$0;
    public int label;

    public ServiceRegisterContinuation(Service service, ic.c_2 completion) {
        super(completion);
        this.this$0 = service;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.register(null, this);
    }
}
