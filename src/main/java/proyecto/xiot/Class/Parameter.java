/*
 * One form field of a request to the server: a name and its value, as Connection posts them.
 */
package proyecto.xiot.Class;

public class Parameter {

    private String nombre;
    private String valor;

    public Parameter(String nombre, String valor) {
        this.nombre = nombre;
        this.valor = valor;
    }

    public String getnombre() {
        return nombre;
    }

    public String getvalor() {
        return valor;
    }

}
