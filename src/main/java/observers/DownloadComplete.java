package observers;

/**
 * Interfaz para que el momento en que ha acabado una descarga, se pueda 
 * devolver a la actividad en curso para ejercutar un metodo 
 *
 */
public interface DownloadComplete {
	/**
	 * Metodo que devuelve un evento al finalizar la descarga
	 * 
	 * @param isOk Si se ha realizado correctamente la descarga
	 */
	public void complete(boolean isOk);
	/**
	 * Metodo que devuelve un evento si se ha detenico la descarga
	 */
	public void stoped();
}
