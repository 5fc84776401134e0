/*
 * Creates main-thread Handlers that prefer asynchronous messaging, and the companion's initializer
 * tries once to build a poster on the main looper.
 */
package app.dispatch2

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

abstract class MainThreadHandler{
companion object{
@Volatile
private var choreographer:Choreographer?=null

init{
// Builds a poster on the main looper; a failure is swallowed and the result is not kept.
runCatching{MainThreadPoster(createHandler(Looper.getMainLooper()),false)}.getOrNull()
}

@JvmStatic
fun createHandler(looper:Looper):Handler=if(Build.VERSION.SDK_INT>=28){
Handler::class.java.getDeclaredMethod("createAsync",Looper::class.java).invoke(null,looper)as Handler
}else{
try{
Handler::class.java.getDeclaredConstructor(
Looper::class.java,
Handler.Callback::class.java,
java.lang.Boolean.TYPE,
).newInstance(looper,null,true)as Handler
}catch(_:NoSuchMethodException){
Handler(looper)
}
}
}
}
