/*
 * Contract exposing a MIUI check and an available-storage figure.
 */
package device

interface DeviceStatus {
  fun isMiui(): Boolean

  fun getAvailableStorage(): Long
}
