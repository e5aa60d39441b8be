package com.sytenex.mastve.utils;

import com.sytenex.mastve.structs.AppConfiguratorModel;
import com.sytenex.mastve.structs.Struct_Encuesta;

import java.util.List;

public class StatisticalCalculator {

	/**
	 * Every element must be a Struct_Encuesta, or the cast fails. For example, votes of 1 and 3
	 * give a total of 4 and percents of 25.0 and 75.0.
	 */
	public static void calculateOptionsPercents(List<AppConfiguratorModel> lista){
		//Obtenemos el total de votos
		int totalSize = 0;
		for(int i=0;i<lista.size();i++){
			totalSize = totalSize + ((Struct_Encuesta)lista.get(i)).getNumVotes();
		}
		
		//Cálculo de los porcentajes de cada opción
		for(int i=0;i<lista.size();i++){
			// With no votes at all every option is at 0 percent.
			float porcentaje = totalSize == 0 ? 0 : (float)(((Struct_Encuesta)lista.get(i)).getNumVotes() * 100) / totalSize;
			((Struct_Encuesta)lista.get(i)).setPercent(porcentaje);
		}
		
		
	}
	
	public static String getMostVotedOption(List<AppConfiguratorModel> lista){
		String mostVotedOptionId = "";
		int maxValue;
		// A list with one option or none returns "-1".
		if(lista.size()>1){
			mostVotedOptionId = ((Struct_Encuesta)lista.get(0)).getId();
			maxValue = ((Struct_Encuesta)lista.get(0)).getNumVotes();
			for(int i=0;i<lista.size();i++){
				// The strict > keeps the earliest option on a tie.
				if(((Struct_Encuesta)lista.get(i)).getNumVotes() > maxValue){
					mostVotedOptionId = ((Struct_Encuesta)lista.get(i)).getId();
					maxValue = ((Struct_Encuesta)lista.get(i)).getNumVotes();
				}
			}
		}else{
			//No hay gráfica, porque hay una única opción.
			mostVotedOptionId = "-1";
		}
				
		return mostVotedOptionId;
	}
}
