/*
 * Endpoint addresses for the broadcast, events, moments and comments services. They are mutable
 * statics, so any class can read or reassign them at runtime. The {id} and {id2} markers are
 * replaced with real identifiers before a request is made, and entries ending in a slash expect an
 * identifier appended to them. URL_MI_ACTIVIDAD starts as null and has no address until some code
 * assigns one.
 */
package com.sytenex.mastve.utils;

public class URLs {
	public static String URL_EMISIONES = "http://www.broadcaster.example/api/emision/todo";
	public static String URL_EVENTOS_EMISION = "http://www.broadcaster.example/api/emision/{id}/evento/todo";
	
	/**
	 * This endpoint carries its page size in the query string, unlike the other list endpoints
	 * here.
	 */
	public static String URL_MOMENTOS_MAS_POPULARES_SOCIAL = "http://www.broadcaster.example/api/momentos/mas-populares?size=60";
	public static String URL_MOMENTOS_ULTIMOS_SOCIAL = "http://www.broadcaster.example/api/momentos";
	
	public static String URL_COMENTARIOS_MAS_POPULARES_SOCIAL = "http://www.broadcaster.example/api-social/emisiones/comentarios/mas-populares";
	public static String URL_COMENTARIOS_ULTIMOS_SOCIAL = "http://www.broadcaster.example/api-social/emisiones/comentarios";
	
	public static String URL_ULTIMOS_EMISION = "http://www.broadcaster.example/api-social/emisiones/{id}/participacion.json";
	public static String URL_MAS_POPULARES_EMISION = "http://www.broadcaster.example/api-social/emisiones/{id}/participacion/mas-populares.json";
	
	public static String URL_ULTIMOS_MOMENTOS_EMISION = "http://www.broadcaster.example/api/emisiones/{id}/momentos.json";
	public static String URL_MAS_POPULARES_MOMENTOS_EMISION = "http://www.broadcaster.example/api/emisiones/{id}/momentos/mas-populares.json";
	
	
	public static String URL_DETALLE_MOMENTO = "http://www.broadcaster.example/api/momentos/{id}";
	public static String URL_DETALLE_MOMENTO_COMMENTS = "http://www.broadcaster.example/api/momentos/{id}/comentarios";
	/**
	 * {id} fills the momentos segment and {id2} the comentarios segment, so both must be replaced.
	 */
	public static String URL_DETALLE_MOMENTO_RESPUESTAS = "http://www.broadcaster.example/api/momentos/{id}/comentarios/{id2}/respuestas";
	public static String URL_DETALLE_COMENTARIO = "http://www.broadcaster.example/api/comentarios/{id}";
	public static String URL_DETALLECOMENTARIO_RESPUESTAS = "http://www.broadcaster.example/api/comentarios/{id}/respuestas";
	public static String URL_CAPTURA_EMISION_ANTES =  "http://www.broadcaster.example/api/momento/emision/";

	public static String URL_MI_ACTIVIDAD = null;	
	/**
	 * These two bases hold the same value here, but each can be pointed at a different host
	 * independently.
	 */
	public static String URL_BASE_SOCIAL = "http://www.broadcaster.example"; // Servicios sociales.
	public static String URL_BASE_EVENTOS = "http://www.broadcaster.example"; // Evento especiales.
	public static String URL_BASE_EMISION = "http://www.broadcaster.example/api/emision/";
	
}
