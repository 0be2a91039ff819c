/*
 * Contract of the generate step: attach, start, stop and generate.
 */
package magiciangenerate

interface GenerateViewModel {
    fun attachView(view: GenerateView)
    fun start()
    fun stop()
    fun generate()
}
