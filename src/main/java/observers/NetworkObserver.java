package observers;

/**
 * Esta clase tiene las clases que deben tener las clases
 * que vayan a recibir avisos del estado de la conexion
 *
 */
public interface NetworkObserver {
	/**
	 * Método para informar del cambio de la conexion
	 * 
	 * @param isConnected Estado de la nueva conexion
	 */
	void stateConection(boolean isConnected);
}
