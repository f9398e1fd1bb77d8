/*
 * Generic callback interfaces for actions and functions taking zero to two arguments; only IFunc
 * may throw a checked exception.
 */
package com.dortedex.acc.sitesync.autogen;

public class SoapFunctions {
    public interface IAction {
        void Action();
    }
    public interface IAction1<T> {
        void Action(T t);
    }
    public interface IFunc<Res> {
        Res Func() throws Exception;
    }
    public interface IFunc1<T,Res> {
        Res Func(T t);
    }
    public interface IFunc2<T1,T2,Res> {
        Res Func(T1 t, T2 t2);
    }
}
