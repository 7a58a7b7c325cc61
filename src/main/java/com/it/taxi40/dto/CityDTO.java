/*
 * Carries one city entry, an id and a name, both held as text and starting as the empty string
 * rather than null.
 */
package com.it.taxi40.dto;

public class CityDTO
{
	private String mapId = "";
	private String mapCity = "";

	public String getMapId()
	{
		return mapId;
	}

	public void setMapId(String mapId)
	{
		this.mapId = mapId;
	}

	public String getMapCity()
	{
		return mapCity;
	}

	public void setMapCity(String mapCity)
	{
		this.mapCity = mapCity;
	}
}
